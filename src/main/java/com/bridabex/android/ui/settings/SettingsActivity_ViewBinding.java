/*
 * Binds the SettingsActivity toolbar from a view tree, by default the window's decor view, and
 * nulls it on unbind; a second unbind throws because the target reference is cleared first.
 */
package com.bridabex.android.ui.settings;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class SettingsActivity_ViewBinding
  implements Unbinder
{
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(SettingsActivity target, View source)
  {
    this.target = target;
    // Throws if source has no view with this id or that view is not a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind()
  {
    SettingsActivity target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mToolbar = null;
  }
}
