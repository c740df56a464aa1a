/*
 * Binds PlaylistActivity's view fields by looking up each view id in a root view, checking its
 * type and storing it in the matching field. It also routes clicks on the share button to
 * onShareClicked, and unbind reverses all of this.
 */
package com.bridabex.android.ui.playlist;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

public class PlaylistActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
  /**
   * Set to null by unbind; a second unbind then throws.
   */
  private PlaylistActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View shareView;

  public PlaylistActivity_ViewBinding(PlaylistActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PlaylistActivity_ViewBinding(final PlaylistActivity target, View source) {
    // The superclass binds its own fields before this class binds the playlist views.
    super(target, source);

    this.target = target;

    // Each required lookup throws when the id is missing, with a message naming the field.
    target.mArtContainer = Utils.findRequiredView(source, R.id.art_container, "field 'mArtContainer'");
    target.mDefaultBg = Utils.findRequiredView(source, R.id.default_bg, "field 'mDefaultBg'");
    target.mThemedBg = Utils.findRequiredView(source, R.id.themed_bg, "field 'mThemedBg'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPodcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'mPodcastArt'", ImageView.class);
    target.mEpisodeCount = Utils.findRequiredViewAsType(source, R.id.episode_count, "field 'mEpisodeCount'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.share, "field 'mShare' and method 'onShareClicked'");
    target.mShare = Utils.castView(view, R.id.share, "field 'mShare'", Button.class);
    shareView = view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
    target.mDescriptionGroup = Utils.findRequiredViewAsType(source, R.id.description_group, "field 'mDescriptionGroup'", CardView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mEpisodesRecycler = Utils.findRequiredViewAsType(source, R.id.episodes, "field 'mEpisodesRecycler'", RecyclerView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mEmpty'", LinearLayout.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PlaylistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mArtContainer = null;
    target.mDefaultBg = null;
    target.mThemedBg = null;
    target.mToolbar = null;
    target.mPodcastArt = null;
    target.mEpisodeCount = null;
    target.mShare = null;
    target.mDescriptionGroup = null;
    target.mDescription = null;
    target.mEpisodesRecycler = null;
    target.mEmpty = null;
    target.mRefresh = null;

    // Removing the listener stops the view from holding a reference to the activity.
    shareView.setOnClickListener(null);
    shareView = null;

    // The superclass clears its own bindings last.
    super.unbind();
  }
}
