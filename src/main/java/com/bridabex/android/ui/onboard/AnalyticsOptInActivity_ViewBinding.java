/*
 * Binds the analytics opt-in screen's positive and negative buttons to the activity's opt-in and
 * opt-out handlers through debounced click listeners, and removes both listeners in unbind. The
 * one-argument constructor searches the activity window's decor view, so the content view must
 * already be set for the buttons to be found.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class AnalyticsOptInActivity_ViewBinding implements Unbinder {
  private AnalyticsOptInActivity target;

  private View viewButtonPositive;

  private View viewButtonNegative;

  /**
   * Convenience form for activities: looks up the bound ids anywhere in the window's decor view.
   */
  public AnalyticsOptInActivity_ViewBinding(AnalyticsOptInActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AnalyticsOptInActivity_ViewBinding(final AnalyticsOptInActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_positive, "method 'onAnalyticsOptIn'");
    viewButtonPositive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAnalyticsOptIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_negative, "method 'onAnalyticsOptOut'");
    viewButtonNegative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAnalyticsOptOut();
      }
    });
  }

  @Override
  public void unbind() {
    AnalyticsOptInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listeners capture target, and the button views are still referenced after target is
    // cleared, so the listeners are removed explicitly.
    viewButtonPositive.setOnClickListener(null);
    viewButtonPositive = null;
    viewButtonNegative.setOnClickListener(null);
    viewButtonNegative = null;
  }
}
