/*
 * Stores the queue section header's text view, which has the id header, in the holder's mHeading
 * field. It has no click handling.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds the queue's section heading.
 */
public class PlayerQueueAdapter$SectionHeaderHolder_ViewBinding implements Unbinder {
  private PlayerQueueAdapter.SectionHeaderHolder holder;

  public PlayerQueueAdapter$SectionHeaderHolder_ViewBinding(PlayerQueueAdapter.SectionHeaderHolder holder, View view) {
    this.holder = holder;

    // The layout id is header but the field is mHeading; the quoted text names the field for the
    // error message.
    holder.mHeading = Utils.findRequiredViewAsType(view, R.id.header, "field 'mHeading'", TextView.class);
  }

  @Override
  public void unbind() {
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    holder = null;
  }
}
