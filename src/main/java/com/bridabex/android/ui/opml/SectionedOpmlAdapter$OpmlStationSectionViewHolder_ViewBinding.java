/*
 * Sets the station row's description and icon after the parent has bound the title, grid and
 * view-all link, and clears them before the parent's unbind. The parent still attaches a view-all
 * listener here, although the holder keeps that link hidden.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$OpmlStationSectionViewHolder_ViewBinding extends SectionedOpmlAdapter$SubsectionViewHolder_ViewBinding {
  private SectionedOpmlAdapter.OpmlStationSectionViewHolder holder;

  public SectionedOpmlAdapter$OpmlStationSectionViewHolder_ViewBinding(SectionedOpmlAdapter.OpmlStationSectionViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    // Each lookup throws if the layout lacks the id or holds a view of another type.
    holder.mDescription = Utils.findRequiredViewAsType(view, R.id.description, "field 'mDescription'", TextView.class);
    holder.mSectionIcon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'mSectionIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.OpmlStationSectionViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mDescription = null;
    holder.mSectionIcon = null;

    super.unbind();
  }
}
