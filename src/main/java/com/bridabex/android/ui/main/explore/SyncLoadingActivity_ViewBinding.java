/*
 * Adds the sync loading screen's toolbar and shimmer container to the media controller binding,
 * using the decor view as root when only the activity is given. The superclass binds its views
 * first, and unbind clears this level's fields before handing off to the superclass.
 */
package com.bridabex.android.ui.main.explore;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

public final class SyncLoadingActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
  private SyncLoadingActivity target;

  public SyncLoadingActivity_ViewBinding(SyncLoadingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SyncLoadingActivity_ViewBinding(SyncLoadingActivity target, View source) {
    super(target, source);

    // Kept with the SyncLoadingActivity type so the two fields below can be set and later cleared
    // directly.
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mShimmerContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container, "field 'mShimmerContainer'", ShimmerFrameLayout.class);
  }

  @Override
  public void unbind() {
    SyncLoadingActivity target = this.target;
    // A second unbind throws here, before the superclass unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mShimmerContainer = null;

    super.unbind();
  }
}
