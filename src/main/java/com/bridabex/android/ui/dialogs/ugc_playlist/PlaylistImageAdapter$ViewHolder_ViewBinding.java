/*
 * Connects a PlaylistImageAdapter.ViewHolder's image button and overlay to the views of one
 * inflated item_playlist_image row, and clears them on unbind.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class PlaylistImageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlaylistImageAdapter.ViewHolder target;

  /**
   * The class name follows the nested class's binary name, PlaylistImageAdapter$ViewHolder, which
   * is how ButterKnife.bind in the ViewHolder constructor finds it.
   */
  public PlaylistImageAdapter$ViewHolder_ViewBinding(PlaylistImageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageButton.class);
    target.mOverlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverlay'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PlaylistImageAdapter.ViewHolder target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mOverlay = null;
  }
}
