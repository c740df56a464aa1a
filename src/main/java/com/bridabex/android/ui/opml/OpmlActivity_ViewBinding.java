/*
 * Connects the activity's list and toolbar fields to views in its layout, and clears them again on
 * unbind.
 */
package com.bridabex.android.ui.opml;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class OpmlActivity_ViewBinding<T extends OpmlActivity> implements Unbinder {
  protected T target;

  public OpmlActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view is not of the given type.
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContent = null;
    target.mToolbar = null;

    this.target = null;
  }
}
