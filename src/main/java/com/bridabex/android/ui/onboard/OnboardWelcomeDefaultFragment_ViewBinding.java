/*
 * Binds the default welcome fragment's two buttons. Next is stored in mNext and calls onNextHit.
 * Skip calls onSkipHit but is not stored on the fragment. Both listeners are debounced, and unbind
 * removes both and clears mNext.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class OnboardWelcomeDefaultFragment_ViewBinding implements Unbinder {
  private OnboardWelcomeDefaultFragment target;

  private View viewButtonNext;

  private View viewButtonSkip;

  public OnboardWelcomeDefaultFragment_ViewBinding(final OnboardWelcomeDefaultFragment target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener, so mNext and the clickable view are the
    // same Button.
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mNext' and method 'onNextHit'");
    target.mNext = Utils.castView(view, R.id.button_next, "field 'mNext'", Button.class);
    viewButtonNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextHit();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_skip, "method 'onSkipHit'");
    viewButtonSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipHit();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardWelcomeDefaultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNext = null;

    // viewButtonNext and target.mNext point at the same view, and clearing both drops every
    // reference this binding set.
    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;
    viewButtonSkip.setOnClickListener(null);
    viewButtonSkip = null;
  }
}
