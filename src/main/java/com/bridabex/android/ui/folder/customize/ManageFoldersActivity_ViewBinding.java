/*
 * Binds the activity's toolbar and its two folder lists, system and user, from a root view into
 * the activity's fields, and nulls them again on unbind. The one-argument constructor uses the
 * window's decor view as that root, so the layout with these ids must already be in place when it
 * is called, or the required lookups throw.
 */
package com.bridabex.android.ui.folder.customize;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class ManageFoldersActivity_ViewBinding implements Unbinder {
  private ManageFoldersActivity target;

  public ManageFoldersActivity_ViewBinding(ManageFoldersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ManageFoldersActivity_ViewBinding(ManageFoldersActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSystemFolders = Utils.findRequiredViewAsType(source, R.id.system_folders, "field 'mSystemFolders'", RecyclerView.class);
    target.mUserFolders = Utils.findRequiredViewAsType(source, R.id.user_folders, "field 'mUserFolders'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ManageFoldersActivity target = this.target;
    // Reading target into a local lets the field be cleared first, so a repeated unbind fails fast
    // rather than nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSystemFolders = null;
    target.mUserFolders = null;
  }
}
