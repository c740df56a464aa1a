/*
 * Extends the media-controller binding for the onboarding activity. The parent constructor binds
 * its views first, and then this one adds the progress bar field. unbind clears this class's field
 * before delegating to the parent, reversing the construction order.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

public final class OnboardActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
  /**
   * Held with the subtype so the progress field can be set and cleared.
   */
  private OnboardActivity target;

  public OnboardActivity_ViewBinding(OnboardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OnboardActivity_ViewBinding(OnboardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mQueueProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mQueueProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OnboardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQueueProgress = null;

    // Runs only after this level's null check, so a repeated unbind throws before the parent is
    // reached.
    super.unbind();
  }
}
