/*
 * Binds OpmlSectionActivity's toolbar, header, two buttons and content list from a root view into
 * the activity's fields, and routes each button's clicks to a handler on the activity. The
 * superclass constructor binds its views first; this class then looks up each required id and
 * stores the start-playback and add-to-home views so their listeners can be removed. unbind() must
 * be called at most once: it clears every field set here, detaches both listeners, and then lets
 * the superclass clear its own bindings.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

public final class OpmlSectionActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
  /**
   * Non-null while bound; unbind() nulls it and treats a null value as proof the bindings were
   * already cleared.
   */
  private OpmlSectionActivity target;

  /**
   * Retained solely so unbind() can detach the start-playback click listener.
   */
  private View viewStartPlayback;

  private View viewAddToHome;

  /**
   * Searches from the window's decor view, which means the activity's content layout has to be set
   * before this runs.
   */
  public OpmlSectionActivity_ViewBinding(OpmlSectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OpmlSectionActivity_ViewBinding(final OpmlSectionActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mToolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'mToolbarContainer'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBlurBackground = Utils.findRequiredViewAsType(source, R.id.background_blur, "field 'mBlurBackground'", ImageView.class);
    target.mHeaderViews = Utils.findRequiredViewAsType(source, R.id.header_content, "field 'mHeaderViews'", ViewGroup.class);
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    // The same view is both stored in mStartPlaying and given the click listener, so it is looked
    // up once.
    view = Utils.findRequiredView(source, R.id.start_playback, "field 'mStartPlaying' and method 'onPlaySectionClicked'");
    target.mStartPlaying = Utils.castView(view, R.id.start_playback, "field 'mStartPlaying'", Button.class);
    viewStartPlayback = view;
    // The anonymous listener holds target, which is why unbind() sets this listener back to null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlaySectionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_to_home, "field 'mAddToHome' and method 'onAddToHomeClicked'");
    target.mAddToHome = Utils.castView(view, R.id.add_to_home, "field 'mAddToHome'", Button.class);
    viewAddToHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddToHomeClicked();
      }
    });
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    final OpmlSectionActivity target = this.target;
    // Calling unbind() twice throws here, since target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBarLayout = null;
    target.mToolbarContainer = null;
    target.mToolbar = null;
    target.mBlurBackground = null;
    target.mHeaderViews = null;
    target.mAlbumArt = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mDescription = null;
    target.mStartPlaying = null;
    target.mAddToHome = null;
    target.mContent = null;

    viewStartPlayback.setOnClickListener(null);
    viewStartPlayback = null;
    viewAddToHome.setOnClickListener(null);
    viewAddToHome = null;

    // Superclass cleanup runs after this class's, reversing the order used when binding.
    super.unbind();
  }
}
