/*
 * Root binding for every show item holder. It sets only the album art, and its unbind is the last
 * step of each subclass unbind.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$SectionSubAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SectionedOpmlAdapter.SectionSubAdapter.ViewHolder holder;

  public SectionedOpmlAdapter$SectionSubAdapter$ViewHolder_ViewBinding(SectionedOpmlAdapter.SectionSubAdapter.ViewHolder holder, View view) {
    this.holder = holder;

    holder.mAlbumArt = Utils.findRequiredViewAsType(view, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.SectionSubAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the holder first makes a repeated unbind throw instead of clearing the fields twice.
    this.holder = null;

    holder.mAlbumArt = null;
  }
}
