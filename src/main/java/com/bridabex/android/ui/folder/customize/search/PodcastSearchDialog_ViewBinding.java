/*
 * Wires the search dialog's toolbar, results list and search view from the given root view into
 * the dialog's fields, and releases them on unbind. Each lookup is required, so a layout missing
 * any of the three ids makes the constructor throw rather than leave a field null.
 */
package com.bridabex.android.ui.folder.customize.search;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class PodcastSearchDialog_ViewBinding implements Unbinder {
  private PodcastSearchDialog target;

  public PodcastSearchDialog_ViewBinding(PodcastSearchDialog target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.dialog_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mShowsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mShowsRecycler'", RecyclerView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    PodcastSearchDialog target = this.target;
    // Unbind is once-only: after the first call target is null and any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mShowsRecycler = null;
    target.mSearchView = null;
  }
}
