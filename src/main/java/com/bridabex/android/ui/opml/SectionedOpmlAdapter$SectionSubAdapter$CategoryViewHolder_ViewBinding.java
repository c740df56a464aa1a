/*
 * Sets the compact item's title and arrow on top of the album art bound by the parent, and clears
 * both before the parent's unbind.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$SectionSubAdapter$CategoryViewHolder_ViewBinding extends SectionedOpmlAdapter$SectionSubAdapter$ViewHolder_ViewBinding {
  private SectionedOpmlAdapter.SectionSubAdapter.CategoryViewHolder holder;

  public SectionedOpmlAdapter$SectionSubAdapter$CategoryViewHolder_ViewBinding(SectionedOpmlAdapter.SectionSubAdapter.CategoryViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    holder.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
    // Only the field is set here. The arrow's click listener is added by CategoryViewHolder's
    // constructor, and the whole-item click by the base holder.
    holder.mViewMoreArrow = Utils.findRequiredViewAsType(view, R.id.view_all_arrow, "field 'mViewMoreArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.SectionSubAdapter.CategoryViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mTitle = null;
    holder.mViewMoreArrow = null;

    super.unbind();
  }
}
