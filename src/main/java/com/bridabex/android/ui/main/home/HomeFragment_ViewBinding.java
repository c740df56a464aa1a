/*
 * Wires a HomeFragment to its inflated view tree. The constructor finds the refresh layout, the
 * list, and the empty and loading containers by id and stores them on the fragment's fields. It
 * then puts debounced click listeners on two more views that forward to the fragment's handlers.
 * unbind reverses this exactly once: it nulls the fragment's fields and detaches both listeners,
 * so the views no longer hold a reference back to the fragment.
 */
package com.bridabex.android.ui.main.home;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * The fragment has no field for this view; it is kept here only so unbind can detach its click
   * listener.
   */
  private View viewHomeEmptyExplore;

  private View viewImportText;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", RecyclerView.class);
    target.mEmptyContent = Utils.findRequiredViewAsType(source, R.id.empty_home_content, "field 'mEmptyContent'", LinearLayout.class);
    target.mLoadingContent = Utils.findRequiredViewAsType(source, R.id.loading_home_content, "field 'mLoadingContent'", LinearLayout.class);
    // findRequiredView throws if the id is absent from source, so a layout missing this view fails
    // at bind time rather than on the first click.
    view = Utils.findRequiredView(source, R.id.home_empty_explore, "method 'onShowExploreClick'");
    viewHomeEmptyExplore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowExploreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.import_text, "method 'onImportOpmlClick'");
    viewImportText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImportOpmlClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // The first unbind sets target to null, so any second call fails here instead of running the
    // cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefresh = null;
    target.mContent = null;
    target.mEmptyContent = null;
    target.mLoadingContent = null;

    viewHomeEmptyExplore.setOnClickListener(null);
    viewHomeEmptyExplore = null;
    viewImportText.setOnClickListener(null);
    viewImportText = null;
  }
}
