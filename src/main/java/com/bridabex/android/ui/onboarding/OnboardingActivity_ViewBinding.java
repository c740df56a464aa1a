/*
 * Adds the pager and its circle indicator to the bindings made by the MediaControllerActivity
 * binding, and clears both on unbind after the superclass has cleared its own.
 */
package com.bridabex.android.ui.onboarding;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.MediaControllerActivity_ViewBinding;
import com.viewpagerindicator.CirclePageIndicator;

public class OnboardingActivity_ViewBinding<T extends OnboardingActivity> extends MediaControllerActivity_ViewBinding<T> {
  public OnboardingActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'pageIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    // The target is captured before super.unbind(), so the two fields below are still cleared even
    // if the superclass resets its reference.
    T target = this.target;

    super.unbind();

    target.viewPager = null;
    target.pageIndicator = null;
  }
}
