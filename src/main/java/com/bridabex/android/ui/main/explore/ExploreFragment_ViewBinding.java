/*
 * Binds the explore fragment's content list and refresh layout from its root view and attaches a
 * click listener to the search container that calls the fragment's onSearchClick. The container is
 * kept in a field so unbind can remove that listener as well as clearing the fragment's fields.
 */
package com.bridabex.android.ui.main.explore;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class ExploreFragment_ViewBinding implements Unbinder {
  private ExploreFragment target;

  /**
   * Held only so unbind can detach the click listener; it is never assigned to the fragment.
   */
  private View searchContainer;

  public ExploreFragment_ViewBinding(final ExploreFragment target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", RecyclerView.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    View view;
    searchContainer = Utils.findRequiredView(source, R.id.search_container, "method 'onSearchClick'");
    view = searchContainer;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
    // onSearchClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
  }

  @Override
  public void unbind() {
    ExploreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mRefresh = null;

    // Removing the listener drops the anonymous listener's reference to the fragment, which it
    // captured as the final target parameter.
    searchContainer.setOnClickListener(null);
    searchContainer = null;
  }
}
