/*
 * Binds the shows row's count text into its holder, and clears it once on unbind.
 */
package com.bridabex.android.ui.main.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds the shows row's count text.
 */
public class ProfileAdapter$ShowsViewHolder_ViewBinding implements Unbinder {
  private ProfileAdapter.ShowsViewHolder target;

  public ProfileAdapter$ShowsViewHolder_ViewBinding(ProfileAdapter.ShowsViewHolder target, View source) {
    this.target = target;
    // Throws if the count view is missing or is not a TextView.
    target.mShowCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mShowCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileAdapter.ShowsViewHolder target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mShowCount = null;
  }
}
