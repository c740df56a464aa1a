/*
 * Stores the loading fragment's progress bar, found by the loading id, in mProgressBar, and clears
 * it again in unbind, which may be called only once.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class OnboardEpisodeLoadingFragment_ViewBinding implements Unbinder {
  private OnboardEpisodeLoadingFragment target;

  public OnboardEpisodeLoadingFragment_ViewBinding(OnboardEpisodeLoadingFragment target, View source) {
    this.target = target;

    // Throws if the layout has no loading view or if that view is not a ProgressBar.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OnboardEpisodeLoadingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
