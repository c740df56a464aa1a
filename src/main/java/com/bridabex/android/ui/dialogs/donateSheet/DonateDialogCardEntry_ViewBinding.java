/*
 * Fills DonateDialogCardEntry's icon, card input widget, continue button and spinner fields from
 * source. Debounced clicks on donate_continue go to onContinue, and clicks on close go to onClose.
 * unbind nulls those four fields and detaches both listeners, and it may run only once.
 */
package com.bridabex.android.ui.dialogs.donateSheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.bridabex.android.R;
import com.stripe.android.view.CardInputWidget;

public final class DonateDialogCardEntry_ViewBinding implements Unbinder {
  private DonateDialogCardEntry target;

  private View continueView;

  private View closeView;

  public DonateDialogCardEntry_ViewBinding(final DonateDialogCardEntry target, View source) {
    this.target = target;

    View view;
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.cardInputWidget = Utils.findRequiredViewAsType(source, R.id.card_input_widget, "field 'cardInputWidget'", CardInputWidget.class);
    // donate_continue is both the useCard field and the click source for onContinue, so one lookup
    // serves both.
    view = Utils.findRequiredView(source, R.id.donate_continue, "field 'useCard' and method 'onContinue'");
    target.useCard = Utils.castView(view, R.id.donate_continue, "field 'useCard'", MaterialButton.class);
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinue();
      }
    });
    // A missing or mistyped view among the five ids used here throws, and any fields assigned
    // before the failure stay set.
    target.busySpinner = Utils.findRequiredViewAsType(source, R.id.progress, "field 'busySpinner'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the entry's fields be cleared after this binding's reference is nulled,
    // and a second call throws.
    DonateDialogCardEntry target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.cardInputWidget = null;
    target.useCard = null;
    target.busySpinner = null;

    continueView.setOnClickListener(null);
    continueView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
