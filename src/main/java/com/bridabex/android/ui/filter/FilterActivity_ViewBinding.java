/*
 * Binds FilterActivity's views from a source view tree through ButterKnife's Utils and connects
 * four clickable views to the activity's handler methods with debouncing click listeners. The
 * constructor calls the superclass binding first, so the inherited bindings are in place before
 * these are added. The views that get listeners are kept in fields so that unbind can detach the
 * listeners. Unbind then clears the target's fields.
 */
package com.bridabex.android.ui.filter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.MediaControllerActivity_ViewBinding;

public class FilterActivity_ViewBinding<T extends FilterActivity> extends MediaControllerActivity_ViewBinding<T> {
  /**
   * Held only so unbind can remove this view's click listener; the target's own listViewButton
   * field is cleared separately.
   */
  private View listViewButtonView;
  private View gridViewButtonView;
  private View refineView;
  private View refineTitleView;

  public FilterActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string
    // names the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.list_view, "field 'listViewButton' and method 'onListViewClick'");
    target.listViewButton = Utils.castView(view, R.id.list_view, "field 'listViewButton'", ImageButton.class);
    listViewButtonView = view;
    // ButterKnife's debouncing listener drops a tap that arrives in the same frame as an earlier
    // one, so quick double taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onListViewClick();
      }
    });
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.episodes, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.grid_view, "field 'gridViewButton' and method 'onGridViewClick'");
    target.gridViewButton = Utils.castView(view, R.id.grid_view, "field 'gridViewButton'", ImageButton.class);
    gridViewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGridViewClick();
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The refine view and the refine title view both call onRefineClick, but neither is stored on
    // the target; they are kept only here so their listeners can be removed.
    view = Utils.findRequiredView(source, R.id.refine, "method 'onRefineClick'");
    refineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.refine_title, "method 'onRefineClick'");
    refineTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefineClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied into a local before super.unbind(), so the field clears below still
    // have it even if the parent clears its own reference.
    T target = this.target;
    super.unbind();

    target.listViewButton = null;
    target.mRecycler = null;
    target.gridViewButton = null;
    target.mToolbar = null;

    // Removing the listeners stops these views from holding the target through the anonymous
    // listener classes.
    listViewButtonView.setOnClickListener(null);
    listViewButtonView = null;
    gridViewButtonView.setOnClickListener(null);
    gridViewButtonView = null;
    refineView.setOnClickListener(null);
    refineView = null;
    refineTitleView.setOnClickListener(null);
    refineTitleView = null;
  }
}
