/*
 * Looks up the description row's text view once, when the holder is built, and stores it in the
 * holder's field; the binding keeps no view references of its own.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds the episode description row.
 */
public class PlayerEpisodeInfoAdapter$DescriptionViewHolder_ViewBinding implements Unbinder {
  private PlayerEpisodeInfoAdapter.DescriptionViewHolder holder;

  public PlayerEpisodeInfoAdapter$DescriptionViewHolder_ViewBinding(PlayerEpisodeInfoAdapter.DescriptionViewHolder holder, View view) {
    this.holder = holder;

    holder.mDescription = Utils.findRequiredViewAsType(view, R.id.episode_description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because holder is already null after the first call.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    holder = null;
  }
}
