/*
 * Extends the media controller binding to also bind the home screen's app bar, tab bar and
 * swipeable pager. The superclass constructor binds its own views first from the same root, and
 * unbind clears this class's fields before delegating to the superclass unbind.
 */
package com.bridabex.android.ui.main;

import android.view.View;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;
import com.bridabex.android.ui.view.SwipeViewPager;

public final class HomeActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    // The superclass binds the inherited views from the same source before the home-specific ones
    // below.
    super(target, source);

    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.tabBar = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabBar'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", SwipeViewPager.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.tabBar = null;
    target.viewPager = null;

    // The superclass is called last, so inherited views are released only after this level has
    // passed its own once-only check.
    super.unbind();
  }
}
