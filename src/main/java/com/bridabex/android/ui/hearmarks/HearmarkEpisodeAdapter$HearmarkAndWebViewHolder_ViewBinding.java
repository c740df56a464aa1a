/*
 * Binds a standalone hearmark row with web content. Seven views found by id in the row are stored
 * on the holder, and unbind nulls them again. Unlike the episode variants, it implements Unbinder
 * itself and has no parent binding, so nothing is passed on either when binding or when clearing.
 */
package com.bridabex.android.ui.hearmarks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.bridabex.android.R;

public final class HearmarkEpisodeAdapter$HearmarkAndWebViewHolder_ViewBinding implements Unbinder {
  private HearmarkEpisodeAdapter.HearmarkAndWebViewHolder target;

  public HearmarkEpisodeAdapter$HearmarkAndWebViewHolder_ViewBinding(HearmarkEpisodeAdapter.HearmarkAndWebViewHolder target, View source) {
    this.target = target;

    // A missing view, or one of the wrong class, makes the constructor throw with the field named
    // in the message, so every listed id must exist in the inflated layout.
    target.momentTime = Utils.findRequiredViewAsType(source, R.id.momentTime, "field 'momentTime'", TextView.class);
    target.hearmarkDescription = Utils.findRequiredViewAsType(source, R.id.hearmarkDescription, "field 'hearmarkDescription'", TextView.class);
    target.hearmarkWeb = Utils.findRequiredViewAsType(source, R.id.hearmarkWebText, "field 'hearmarkWeb'", TextView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.playHearmark, "field 'play'", ImageView.class);
    target.editHearmarks = Utils.findRequiredViewAsType(source, R.id.editSingleHearmark, "field 'editHearmarks'", ImageButton.class);
    target.removeHearmark = Utils.findRequiredViewAsType(source, R.id.removeSingleHearmark, "field 'removeHearmark'", ImageButton.class);
    target.webSection = Utils.findRequiredViewAsType(source, R.id.webCardView, "field 'webSection'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HearmarkEpisodeAdapter.HearmarkAndWebViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before the fields, so any later unbind fails at once with the
    // exception above.
    this.target = null;

    target.momentTime = null;
    target.hearmarkDescription = null;
    target.hearmarkWeb = null;
    target.play = null;
    target.editHearmarks = null;
    target.removeHearmark = null;
    target.webSection = null;
  }
}
