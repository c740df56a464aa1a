/*
 * Attaches debounced click listeners to the get_started and dismiss views, which call
 * onGetStartedClick and onDismissClick on WhatsNewDialog. No fields on the dialog are set. unbind
 * detaches both listeners and may run only once.
 */
package com.bridabex.android.ui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class WhatsNewDialog_ViewBinding implements Unbinder {
  private WhatsNewDialog target;

  private View getStartedView;

  private View dismissView;

  public WhatsNewDialog_ViewBinding(final WhatsNewDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.get_started, "method 'onGetStartedClick'");
    getStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetStartedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dismiss, "method 'onDismissClick'");
    dismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismissClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Only this binding's reference needs clearing, because no dialog fields were assigned. A
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    getStartedView.setOnClickListener(null);
    getStartedView = null;
    dismissView.setOnClickListener(null);
    dismissView = null;
  }
}
