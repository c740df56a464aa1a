/*
 * Binds the topics onboarding dialog: its recycler view goes into mRecycler and the close view
 * forwards debounced clicks to close. unbind nulls the field and removes the listener, once only.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class OnboardDialogTopics_ViewBinding implements Unbinder {
  private OnboardDialogTopics target;

  private View viewClose;

  public OnboardDialogTopics_ViewBinding(final OnboardDialogTopics target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks the view's class and throws if the id resolves to
    // something other than a RecyclerView.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardDialogTopics target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
