/*
 * Extends the shared episode row binding with the queue row's two overlays: play_now as a
 * ViewGroup, and heard as a plain View. The base binding fills the common episode fields first,
 * then this one adds its own.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.objectcursors.viewholders.AbstractEpisodeViewHolder_ViewBinding;

/**
 * Adds the queue row's play-now and heard overlays to the episode row binding.
 */
public class PlayerQueueAdapter$QueueEpisodeViewHolder_ViewBinding extends AbstractEpisodeViewHolder_ViewBinding {
  private PlayerQueueAdapter.QueueEpisodeViewHolder holder;

  public PlayerQueueAdapter$QueueEpisodeViewHolder_ViewBinding(PlayerQueueAdapter.QueueEpisodeViewHolder holder, View view) {
    // The base binding must run first; it binds the shared episode fields of the same holder and
    // view.
    super(holder, view);
    this.holder = holder;

    holder.mStartPlayingOverlay = Utils.findRequiredViewAsType(view, R.id.overlay_play_now, "field 'mStartPlayingOverlay'", ViewGroup.class);
    holder.mHeardOverlay = Utils.findRequiredView(view, R.id.overlay_heard, "field 'mHeardOverlay'");
  }

  @Override
  public void unbind() {
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    holder = null;

    // The base binding is released only after this binding's own check passes, so a second unbind
    // fails here before it reaches the base.
    super.unbind();
  }
}
