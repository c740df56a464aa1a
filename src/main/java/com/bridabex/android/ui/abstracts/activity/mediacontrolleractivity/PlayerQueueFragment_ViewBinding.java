/*
 * Binds the queue list and its empty-state group into a PlayerQueueFragment, and forwards clicks
 * on the empty-state explore view to onShowExploreClick. The explore view is kept only so unbind
 * can remove its listener while it clears the two fields.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class PlayerQueueFragment_ViewBinding implements Unbinder {
  private PlayerQueueFragment target;

  private View viewQueueEmptyExplore;

  public PlayerQueueFragment_ViewBinding(final PlayerQueueFragment target, View source) {
    this.target = target;

    View view;
    target.mQueueEmpty = Utils.findRequiredViewAsType(source, R.id.queue_empty, "field 'mQueueEmpty'", ViewGroup.class);
    target.mQueueRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mQueueRecycler'", RecyclerView.class);
    // Clickable but not stored on the fragment, so the description names only the method.
    view = Utils.findRequiredView(source, R.id.queue_empty_explore, "method 'onShowExploreClick'");
    viewQueueEmptyExplore = view;
    // Debounced, so a rapid second tap does not run onShowExploreClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowExploreClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerQueueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQueueEmpty = null;
    target.mQueueRecycler = null;

    // No null check is needed, because construction would have thrown if this view were missing.
    viewQueueEmptyExplore.setOnClickListener(null);
    viewQueueEmptyExplore = null;
  }
}
