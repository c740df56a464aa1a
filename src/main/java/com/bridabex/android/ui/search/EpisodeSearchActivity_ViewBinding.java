/*
 * Attaches the search screen's views to the activity's fields by id, looked up either in a given
 * root view or in the activity window's decor view. unbind nulls the four fields so the activity
 * no longer holds the views, and a second call throws.
 */
package com.bridabex.android.ui.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class EpisodeSearchActivity_ViewBinding implements Unbinder {
  private EpisodeSearchActivity target;

  public EpisodeSearchActivity_ViewBinding(EpisodeSearchActivity target) {
    // Searching the whole window only finds the views once the activity's content has been set, so
    // that must happen before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public EpisodeSearchActivity_ViewBinding(EpisodeSearchActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the id is missing or the view has a
    // different type.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
    target.mClear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'mClear'", ImageButton.class);
  }

  @Override
  public void unbind() {
    EpisodeSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mRecycler = null;
    target.mLoading = null;
    target.mClear = null;
  }
}
