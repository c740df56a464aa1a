/*
 * Binds the views of an episode row that has a hearmark but no web section onto its holder. It
 * uses the same ids as the web variant, minus the web text and the card. Construction lets the
 * parent binding run first and then fills six fields. Unbind nulls those six and then calls the
 * parent's unbind, so the two levels are torn down in the opposite order to how they were set up.
 */
package com.bridabex.android.ui.hearmarks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.internal.Utils;
import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.objectcursors.viewholders.AbstractEpisodeViewHolder_ViewBinding;

public final class HearmarkEpisodeAdapter$EpisodeWithHearmarkViewHolder_ViewBinding extends AbstractEpisodeViewHolder_ViewBinding {
  private HearmarkEpisodeAdapter.EpisodeWithHearmarkViewHolder target;

  public HearmarkEpisodeAdapter$EpisodeWithHearmarkViewHolder_ViewBinding(HearmarkEpisodeAdapter.EpisodeWithHearmarkViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.momentTime = Utils.findRequiredViewAsType(source, R.id.momentTime, "field 'momentTime'", TextView.class);
    target.hearmarkDescription = Utils.findRequiredViewAsType(source, R.id.hearmarkDescription, "field 'hearmarkDescription'", TextView.class);
    target.addedDate = Utils.findRequiredViewAsType(source, R.id.heading, "field 'addedDate'", TextView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.playHearmark, "field 'play'", ImageView.class);
    target.editHearmarks = Utils.findRequiredViewAsType(source, R.id.editSingleHearmark, "field 'editHearmarks'", ImageButton.class);
    target.removeHearmark = Utils.findRequiredViewAsType(source, R.id.removeSingleHearmark, "field 'removeHearmark'", ImageButton.class);
  }

  @Override
  public void unbind() {
    HearmarkEpisodeAdapter.EpisodeWithHearmarkViewHolder target = this.target;
    // A null target marks this binding as already used, so a second unbind throws rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.momentTime = null;
    target.hearmarkDescription = null;
    target.addedDate = null;
    target.play = null;
    target.editHearmarks = null;
    target.removeHearmark = null;

    super.unbind();
  }
}
