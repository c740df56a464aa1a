/*
 * Stores the footer's title view in its holder and makes a click on play_queue call the holder's
 * onPlayQueueClicked. Only play_queue is clickable; the title is bound for display. Unbind
 * detaches that listener and may be called only once.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds the auto-play footer's title and wires play_queue to onPlayQueueClicked.
 */
public class PlayerQueueAdapter$AutoPlayFooterHolder_ViewBinding implements Unbinder {
  private PlayerQueueAdapter.AutoPlayFooterHolder holder;

  private View playQueueView;

  public PlayerQueueAdapter$AutoPlayFooterHolder_ViewBinding(PlayerQueueAdapter.AutoPlayFooterHolder holder, View view) {
    this.holder = holder;

    holder.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
    // The method name in the description string appears only in the error thrown when play_queue
    // is missing from the layout.
    playQueueView = Utils.findRequiredView(view, R.id.play_queue, "method 'onPlayQueueClicked'");
    playQueueView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onPlayQueueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    holder = null;

    // Clearing the listener stops a recycled or detached footer view from calling the holder after
    // release.
    playQueueView.setOnClickListener(null);
    playQueueView = null;
  }
}
