/*
 * Looks up the dialog's list and toolbar views in a supplied root view and stores them in the
 * dialog's fields, then nulls those fields on unbind. The constructor must run before unbind, and
 * unbind works only once.
 */
package com.bridabex.android.ui.folder.customize;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class AddToFolderDialog_ViewBinding implements Unbinder {
  private AddToFolderDialog target;

  public AddToFolderDialog_ViewBinding(AddToFolderDialog target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycler'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    AddToFolderDialog target = this.target;
    // The first unbind nulls target, so any second call throws here instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mToolbar = null;
  }
}
