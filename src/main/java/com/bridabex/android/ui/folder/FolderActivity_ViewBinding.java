package com.bridabex.android.ui.folder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

/**
 * Binds FolderActivity views on top of the fields bound by MediaControllerActivity_ViewBinding.
 */
public final class FolderActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
  private FolderActivity target5;

  private View emptyButtonView;

  public FolderActivity_ViewBinding(FolderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FolderActivity_ViewBinding(final FolderActivity target, View source) {
    super(target, source);

    this.target5 = target;

    target.mToolbar = Utils.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRefreshLayout = Utils.c(source, R.id.refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecycler = Utils.c(source, R.id.content, "field 'mRecycler'", RecyclerView.class);
    target.mEmptyView = Utils.c(source, R.id.empty_root, "field 'mEmptyView'", ViewGroup.class);
    View view = Utils.findRequiredView(source, R.id.empty_button, "field 'mEmptyButton' and method 'onEmptyStateExploreClick'");
    // The same empty_button view backs both mEmptyButton and the click listener below.
    target.mEmptyButton = Utils.a(view, R.id.empty_button, "field 'mEmptyButton'", Button.class);
    emptyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void a(View p0) {
        target.onEmptyStateExploreClick();
      }
    });
  }

  @Override
  public void unbind() {
    FolderActivity target = this.target5;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");;
    // Nulled before clearing, so a repeated unbind hits the exception above.
    this.target5 = null;

    target.mToolbar = null;
    target.mRefreshLayout = null;
    target.mRecycler = null;
    target.mEmptyView = null;
    target.mEmptyButton = null;

    // Removes the listener before dropping the view, so it no longer holds a reference to the
    // activity.
    emptyButtonView.setOnClickListener(null);
    emptyButtonView = null;

    // Superclass fields are cleared last, mirroring the constructor's order.
    super.unbind();
  }
}
