/*
 * Connects PlaylistEditDialog's title and edit fields to the views with ids title and edit, and
 * clears them on unbind.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class PlaylistEditDialog_ViewBinding implements Unbinder {
  private PlaylistEditDialog target;

  /**
   * Reached from ButterKnife.bind in onCreateDialog; a missing view id makes
   * findRequiredViewAsType throw.
   */
  public PlaylistEditDialog_ViewBinding(PlaylistEditDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", EditText.class);
  }

  @Override
  public void unbind() {
    PlaylistEditDialog target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mEdit = null;
  }
}
