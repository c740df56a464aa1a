package com.bridabex.android.ui.filter;

import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds RefineActivity's toolbar view into its mToolbar field; unbind clears it and drops the
 * target, and a second unbind throws because target is already null.
 */
public class RefineActivity_ViewBinding<T extends RefineActivity> implements Unbinder {
  protected T target;

  public RefineActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
