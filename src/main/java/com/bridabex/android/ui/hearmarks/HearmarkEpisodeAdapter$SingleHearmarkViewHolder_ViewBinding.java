/*
 * Binds the five views of a plain hearmark row, with no date heading or web section, onto its
 * holder, and clears them on unbind. There is no parent binding. The constructor fills the fields,
 * and unbind, which is allowed only once, resets them to null.
 */
package com.bridabex.android.ui.hearmarks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.bridabex.android.R;

public final class HearmarkEpisodeAdapter$SingleHearmarkViewHolder_ViewBinding implements Unbinder {
  private HearmarkEpisodeAdapter.SingleHearmarkViewHolder target;

  public HearmarkEpisodeAdapter$SingleHearmarkViewHolder_ViewBinding(HearmarkEpisodeAdapter.SingleHearmarkViewHolder target, View source) {
    this.target = target;

    target.momentTime = Utils.findRequiredViewAsType(source, R.id.momentTime, "field 'momentTime'", TextView.class);
    target.hearmarkDescription = Utils.findRequiredViewAsType(source, R.id.hearmarkDescription, "field 'hearmarkDescription'", TextView.class);
    // Here the play control must be an ImageButton, while the other holders accept any ImageView,
    // so this row's layout has to use the narrower widget.
    target.play = Utils.findRequiredViewAsType(source, R.id.playHearmark, "field 'play'", ImageButton.class);
    target.editHearmarks = Utils.findRequiredViewAsType(source, R.id.editSingleHearmark, "field 'editHearmarks'", ImageButton.class);
    target.removeHearmark = Utils.findRequiredViewAsType(source, R.id.removeSingleHearmark, "field 'removeHearmark'", ImageButton.class);
  }

  @Override
  public void unbind() {
    HearmarkEpisodeAdapter.SingleHearmarkViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.momentTime = null;
    target.hearmarkDescription = null;
    target.play = null;
    target.editHearmarks = null;
    target.removeHearmark = null;
  }
}
