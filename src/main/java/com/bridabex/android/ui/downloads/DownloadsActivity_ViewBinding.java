package com.bridabex.android.ui.downloads;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

/**
 * Binds DownloadsActivity views on top of the fields bound by MediaControllerActivity_ViewBinding.
 */
public final class DownloadsActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
  private DownloadsActivity target3;

  private View emptyButtonView;

  public DownloadsActivity_ViewBinding(DownloadsActivity target) {
    // Uses the window's decor view as the root that all ids are looked up under.
    this(target, target.getWindow().getDecorView());
  }

  public DownloadsActivity_ViewBinding(final DownloadsActivity target, View source) {
    // The superclass binds its own fields first. Unbinding reverses this order and calls super.unbind()
    // last.
    super(target, source);

    // Kept in a field separate from the superclass's own target, so each level clears only what it
    // bound.
    this.target3 = target;

    target.mToolbar = Utils.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRefresh = Utils.c(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mRecycler = Utils.c(source, R.id.content, "field 'mRecycler'", RecyclerView.class);
    target.mEmptyView = Utils.c(source, R.id.empty_root, "field 'mEmptyView'", ViewGroup.class);
    View view = Utils.findRequiredView(source, R.id.empty_button, "method 'onEmptyStateExploreClick'");
    emptyButtonView = view;
    // Clicks on the empty-state button go to onEmptyStateExploreClick through a debouncing
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void a(View p0) {
        target.onEmptyStateExploreClick();
      }
    });
  }

  @Override
  public void unbind() {
    DownloadsActivity target = this.target3;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");;
    this.target3 = null;

    target.mToolbar = null;
    target.mRefresh = null;
    target.mRecycler = null;
    target.mEmptyView = null;

    // Removes the listener before dropping the view, so it no longer holds a reference to the
    // activity.
    emptyButtonView.setOnClickListener(null);
    emptyButtonView = null;

    super.unbind();
  }
}
