/*
 * Extends the episode-holder binding with five extra views of the reference row. It binds the
 * parent's views first and clears its own after the parent's unbind.
 */
package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.EpisodeItemHolder$EpisodeHolder_ViewBinding;

public class ShowEpisodesAdapter$EpisodeReferenceHolder_ViewBinding<T extends ShowEpisodesAdapter.EpisodeReferenceHolder> extends EpisodeItemHolder$EpisodeHolder_ViewBinding<T> {
  public ShowEpisodesAdapter$EpisodeReferenceHolder_ViewBinding(T target, View source) {
    super(target, source);

    target.mTags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'mTags'", TextView.class);
    target.mAddedAt = Utils.findRequiredViewAsType(source, R.id.added_at, "field 'mAddedAt'", TextView.class);
    // The episode and loading views are bound as plain View, with no type check beyond finding the
    // id.
    target.mEpisodeView = Utils.findRequiredView(source, R.id.episode, "field 'mEpisodeView'");
    target.mCommentary = Utils.findRequiredViewAsType(source, R.id.commentary, "field 'mCommentary'", TextView.class);
    target.mLoading = Utils.findRequiredView(source, R.id.loading, "field 'mLoading'");
  }

  @Override
  public void unbind() {
    // target is copied before super.unbind() so this method still reaches the holder whatever the
    // parent does with its field.
    T target = this.target;
    super.unbind();

    target.mTags = null;
    target.mAddedAt = null;
    target.mEpisodeView = null;
    target.mCommentary = null;
    target.mLoading = null;
  }
}
