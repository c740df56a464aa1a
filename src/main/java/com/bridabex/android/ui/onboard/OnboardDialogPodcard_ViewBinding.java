/*
 * Connects the Podcard onboarding dialog to its layout. The background image and message text are
 * stored on the dialog, the dismiss view calls close, and the get-started view calls
 * positiveButtonHit. unbind clears the two fields and both listeners, and it can run only once.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class OnboardDialogPodcard_ViewBinding implements Unbinder {
  private OnboardDialogPodcard target;

  private View viewDismiss;

  private View viewGetStarted;

  public OnboardDialogPodcard_ViewBinding(final OnboardDialogPodcard target, View source) {
    this.target = target;

    View view;
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    // The description string is used only in the exception message when R.id.dismiss is missing;
    // it names the handler that needed the view.
    view = Utils.findRequiredView(source, R.id.dismiss, "method 'close'");
    viewDismiss = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap on dismiss
    // does not call close twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_started, "method 'positiveButtonHit'");
    viewGetStarted = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.positiveButtonHit();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardDialogPodcard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.message = null;

    viewDismiss.setOnClickListener(null);
    viewDismiss = null;
    viewGetStarted.setOnClickListener(null);
    viewGetStarted = null;
  }
}
