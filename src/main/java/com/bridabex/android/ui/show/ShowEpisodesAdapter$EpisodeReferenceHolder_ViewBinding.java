package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.TextView;

import butterknife.a.b;

import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.EpisodeItemHolder$EpisodeHolder_ViewBinding;

/**
 * Adds the reference row's own fields on top of the base episode holder bindings.
 */
public class ShowEpisodesAdapter$EpisodeReferenceHolder_ViewBinding<T extends ShowEpisodesAdapter.EpisodeReferenceHolder> extends EpisodeItemHolder$EpisodeHolder_ViewBinding<T> {
  public ShowEpisodesAdapter$EpisodeReferenceHolder_ViewBinding(T target, View source) {
    super(target, source);

    target.mTags = b.b(source, R.id.tags, "field 'mTags'", TextView.class);
    target.mAddedAt = b.b(source, R.id.added_at, "field 'mAddedAt'", TextView.class);
    // mEpisodeView and mLoading are kept as plain View, with no type check.
    target.mEpisodeView = b.a(source, R.id.episode, "field 'mEpisodeView'");
    target.mCommentary = b.b(source, R.id.commentary, "field 'mCommentary'", TextView.class);
    target.mLoading = b.a(source, R.id.loading, "field 'mLoading'");
  }

  @Override
  public void a() {
    // Read before the base unbind runs, so these fields are cleared on the same target the base
    // was bound to.
    T target = this.target;
    super.a();

    target.mTags = null;
    target.mAddedAt = null;
    target.mEpisodeView = null;
    target.mCommentary = null;
    target.mLoading = null;
  }
}
