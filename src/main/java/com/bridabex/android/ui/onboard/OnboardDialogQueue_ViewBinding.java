/*
 * Attaches three debounced click listeners for the queue onboarding dialog: close, the positive
 * button and the negative button call close, positiveButtonHit and negativeButtonHit on the
 * dialog. No views are stored on the dialog itself. The binding keeps its own references only so
 * unbind can remove the listeners.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class OnboardDialogQueue_ViewBinding implements Unbinder {
  private OnboardDialogQueue target;

  private View viewClose;

  private View viewButtonPositive;

  private View viewButtonNegative;

  public OnboardDialogQueue_ViewBinding(final OnboardDialogQueue target, View source) {
    this.target = target;

    View view;
    // The single local view is reused for each lookup. Each result is copied to its own field
    // before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_positive, "method 'positiveButtonHit'");
    viewButtonPositive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.positiveButtonHit();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_negative, "method 'negativeButtonHit'");
    viewButtonNegative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.negativeButtonHit();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardDialogQueue target = this.target;
    // The first call sets target to null, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listeners drops the anonymous classes that capture target, so the views no
    // longer keep the dialog reachable.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewButtonPositive.setOnClickListener(null);
    viewButtonPositive = null;
    viewButtonNegative.setOnClickListener(null);
    viewButtonNegative = null;
  }
}
