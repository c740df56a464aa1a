/*
 * Stores the empty container, content container and recycler of a StationsSelectionDialogSheet,
 * and sends clicks on two views to onPlayQueueClicked and onShowExploreClick. All five lookups are
 * required, so binding fails with IllegalStateException if the layout lacks any id. unbind clears
 * the three fields, detaches both listeners, and throws if it is called again.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class StationsSelectionDialogSheet_ViewBinding implements Unbinder {
  private StationsSelectionDialogSheet target;

  private View viewPlayQueue;

  private View viewShowExplore;

  public StationsSelectionDialogSheet_ViewBinding(final StationsSelectionDialogSheet target,
                                                  View source) {
    this.target = target;

    View view;
    target.emptyContainer = Utils.findRequiredViewAsType(source, R.id.empty_container, "field 'emptyContainer'", ViewGroup.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", ViewGroup.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // Click-only bindings: these views are held here, not on the sheet, so unbind can detach the
    // listeners that capture the sheet.
    view = Utils.findRequiredView(source, R.id.play_queue, "method 'onPlayQueueClicked'");
    viewPlayQueue = view;
    // Debounced, so a rapid second tap is dropped before the handler can run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayQueueClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_explore, "method 'onShowExploreClick'");
    viewShowExplore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowExploreClick();
      }
    });
  }

  @Override
  public void unbind() {
    StationsSelectionDialogSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a later call fail fast.
    this.target = null;

    target.emptyContainer = null;
    target.contentContainer = null;
    target.recycler = null;

    // Both views were guaranteed by the required lookups, so they are cleared without null checks.
    viewPlayQueue.setOnClickListener(null);
    viewPlayQueue = null;
    viewShowExplore.setOnClickListener(null);
    viewShowExplore = null;
  }
}
