/*
 * Fills a hearmark row holder's text and header fields and sends clicks on the hearmark container
 * to the holder's onHearmarkClicked. Binding happens in the constructor; unbind, which may run
 * only once, detaches the container's listener.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds a hearmark row's text and header; a tap on the row seeks to the hearmark.
 */
public class PlayerEpisodeInfoAdapter$HearmarkViewHolder_ViewBinding implements Unbinder {
  private PlayerEpisodeInfoAdapter.HearmarkViewHolder holder;

  private View containerView;

  public PlayerEpisodeInfoAdapter$HearmarkViewHolder_ViewBinding(PlayerEpisodeInfoAdapter.HearmarkViewHolder holder, View view) {
    this.holder = holder;

    holder.mHearmarkText = Utils.findRequiredViewAsType(view, R.id.hearmark_text, "field 'mHearmarkText'", TextView.class);
    holder.mHeader = Utils.findRequiredViewAsType(view, R.id.header, "field 'mHeader'", TextView.class);
    containerView = Utils.findRequiredView(view, R.id.hearmark_container, "method 'onHearmarkClicked'");
    // The listener calls the holder it captured, not the holder field, so it keeps working until
    // unbind removes it.
    containerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onHearmarkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder is nulled before the listener is detached, so a repeated call fails at the check
    // before it touches containerView.
    holder = null;

    containerView.setOnClickListener(null);
    containerView = null;
  }
}
