/*
 * Connects PlaylistEpisodeEditDialog's title and edit fields to the views with ids title and edit,
 * and clears them on unbind.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class PlaylistEpisodeEditDialog_ViewBinding implements Unbinder {
  private PlaylistEpisodeEditDialog target;

  /**
   * Used by ButterKnife.bind in onCreateDialog. Both ids must exist in the layout, or the lookup
   * throws.
   */
  public PlaylistEpisodeEditDialog_ViewBinding(PlaylistEpisodeEditDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", EditText.class);
  }

  @Override
  public void unbind() {
    PlaylistEpisodeEditDialog target = this.target;
    // Only the first unbind succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mEdit = null;
  }
}
