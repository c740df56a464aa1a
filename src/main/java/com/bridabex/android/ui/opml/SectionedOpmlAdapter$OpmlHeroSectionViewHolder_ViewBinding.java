/*
 * Sets the hero row's background image and pager on top of the shared row fields from the parent
 * binding, and clears both before the parent's unbind.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.view.WrapContentViewPager;

public class SectionedOpmlAdapter$OpmlHeroSectionViewHolder_ViewBinding extends SectionedOpmlAdapter$SubsectionViewHolder_ViewBinding {
  private SectionedOpmlAdapter.OpmlHeroSectionViewHolder holder;

  public SectionedOpmlAdapter$OpmlHeroSectionViewHolder_ViewBinding(SectionedOpmlAdapter.OpmlHeroSectionViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    // The holder later casts this view's layout params to RelativeLayout.LayoutParams to set its
    // height.
    holder.mAlbumArtBackground = Utils.findRequiredViewAsType(view, R.id.album_art_background, "field 'mAlbumArtBackground'", ImageView.class);
    // Must be WrapContentViewPager, because the holder calls onPageChanged on it for each selected
    // page.
    holder.mHeroPager = Utils.findRequiredViewAsType(view, R.id.hero_pager, "field 'mHeroPager'", WrapContentViewPager.class);
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.OpmlHeroSectionViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mAlbumArtBackground = null;
    holder.mHeroPager = null;

    super.unbind();
  }
}
