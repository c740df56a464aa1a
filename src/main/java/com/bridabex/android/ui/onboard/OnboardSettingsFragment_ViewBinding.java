/*
 * Binds the onboarding settings fragment: the recycler view goes into mRecycler and the action
 * button forwards debounced clicks to onApplySelections. unbind clears the field and the button's
 * listener; a second call throws.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class OnboardSettingsFragment_ViewBinding implements Unbinder {
  private OnboardSettingsFragment target;

  private View viewActionButton;

  public OnboardSettingsFragment_ViewBinding(final OnboardSettingsFragment target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    // The button is not exposed to the fragment. This binding keeps its own reference so it can
    // detach the listener later.
    view = Utils.findRequiredView(source, R.id.action_button, "method 'onApplySelections'");
    viewActionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplySelections();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;

    viewActionButton.setOnClickListener(null);
    viewActionButton = null;
  }
}
