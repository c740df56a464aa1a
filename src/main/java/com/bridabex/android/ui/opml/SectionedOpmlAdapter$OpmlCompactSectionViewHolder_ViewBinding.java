/*
 * Fills the compact category row's description and icon after the parent binding has set the
 * title, nested list and view-all link. Unbind clears these two first and then lets the parent
 * clear the rest.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$OpmlCompactSectionViewHolder_ViewBinding extends SectionedOpmlAdapter$SubsectionViewHolder_ViewBinding {
  private SectionedOpmlAdapter.OpmlCompactSectionViewHolder holder;

  public SectionedOpmlAdapter$OpmlCompactSectionViewHolder_ViewBinding(SectionedOpmlAdapter.OpmlCompactSectionViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    holder.mDescription = Utils.findRequiredViewAsType(view, R.id.description, "field 'mDescription'", TextView.class);
    holder.mSectionIcon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'mSectionIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.OpmlCompactSectionViewHolder holder = this.holder;
    // Because the holder reference is nulled before the fields, a second unbind finds it null and
    // throws, so each binding can be cleared only once.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mDescription = null;
    holder.mSectionIcon = null;

    super.unbind();
  }
}
