/*
 * Connects PlaylistAddDialog's eight view fields to the views of its inflated layout, and clears
 * them again on unbind.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class PlaylistAddDialog_ViewBinding implements Unbinder {
  private PlaylistAddDialog target;

  /**
   * Looks up each view by id in source and casts it to the field's type.
   * Utils.findRequiredViewAsType throws an exception naming the field when a view is missing, so
   * the layout must contain all eight ids. ButterKnife.bind(this, view) in PlaylistAddDialog
   * reaches this constructor.
   */
  public PlaylistAddDialog_ViewBinding(PlaylistAddDialog target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mReferenceArt = Utils.findRequiredViewAsType(source, R.id.reference_art, "field 'mReferenceArt'", ImageView.class);
    target.mPodcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'mPodcastArt'", ImageView.class);
    target.mEpisodeTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'mEpisodeTitle'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mPublishedAt = Utils.findRequiredViewAsType(source, R.id.published_at, "field 'mPublishedAt'", TextView.class);
    target.mReaction = Utils.findRequiredViewAsType(source, R.id.reaction, "field 'mReaction'", EditText.class);
    target.mTags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'mTags'", EditText.class);
  }

  @Override
  public void unbind() {
    PlaylistAddDialog target = this.target;
    // An Unbinder can be used once: a second unbind throws because target was already cleared.
    // After the first unbind, every view field of the dialog is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mReferenceArt = null;
    target.mPodcastArt = null;
    target.mEpisodeTitle = null;
    target.mDuration = null;
    target.mPublishedAt = null;
    target.mReaction = null;
    target.mTags = null;
  }
}
