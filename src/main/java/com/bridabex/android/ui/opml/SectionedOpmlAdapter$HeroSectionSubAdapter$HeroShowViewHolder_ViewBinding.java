/*
 * Adds the hero thumbnail's selection highlight to the fields set by the base show binding. On
 * unbind it clears that field first, then hands control to the parent, which clears the album art.
 */
package com.bridabex.android.ui.opml;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$HeroSectionSubAdapter$HeroShowViewHolder_ViewBinding extends SectionedOpmlAdapter$SectionSubAdapter$ViewHolder_ViewBinding {
  private SectionedOpmlAdapter.HeroSectionSubAdapter.HeroShowViewHolder holder;

  public SectionedOpmlAdapter$HeroSectionSubAdapter$HeroShowViewHolder_ViewBinding(SectionedOpmlAdapter.HeroSectionSubAdapter.HeroShowViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    // Set while the base holder's constructor runs ButterKnife.bind, so the highlight already
    // exists when HeroShowViewHolder's own constructor body hides it.
    holder.mSelectionHighlight = Utils.findRequiredViewAsType(view, R.id.selected, "field 'mSelectionHighlight'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.HeroSectionSubAdapter.HeroShowViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mSelectionHighlight = null;

    super.unbind();
  }
}
