/*
 * Binds the fragment's RecyclerView from the inflated layout and nulls it on unbind, dropping its
 * own target reference.
 */
package com.bridabex.android.ui.main.profile;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
  protected T target;

  public ProfileFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Since target is set to null at the end of unbind, a second call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecycler = null;

    this.target = null;
  }
}
