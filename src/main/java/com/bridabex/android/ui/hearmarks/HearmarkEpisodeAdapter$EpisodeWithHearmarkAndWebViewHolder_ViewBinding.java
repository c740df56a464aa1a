/*
 * Binds the views of an episode row that has a hearmark and a web section onto the holder's
 * fields, and clears them again. The constructor lets the parent binding fill its own fields
 * first, then looks up eight views by id in the row view and stores each one on the holder. Unbind
 * reverses this: it nulls the eight fields, then hands over to the parent. A binding can be
 * unbound only once.
 */
package com.bridabex.android.ui.hearmarks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.internal.Utils;
import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.objectcursors.viewholders.AbstractEpisodeViewHolder_ViewBinding;

public final class HearmarkEpisodeAdapter$EpisodeWithHearmarkAndWebViewHolder_ViewBinding extends AbstractEpisodeViewHolder_ViewBinding {
  private HearmarkEpisodeAdapter.EpisodeWithHearmarkAndWebViewHolder target;

  public HearmarkEpisodeAdapter$EpisodeWithHearmarkAndWebViewHolder_ViewBinding(HearmarkEpisodeAdapter.EpisodeWithHearmarkAndWebViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so the layout must contain all eight views.
    target.momentTime = Utils.findRequiredViewAsType(source, R.id.momentTime, "field 'momentTime'", TextView.class);
    target.hearmarkDescription = Utils.findRequiredViewAsType(source, R.id.hearmarkDescription, "field 'hearmarkDescription'", TextView.class);
    target.hearmarkWeb = Utils.findRequiredViewAsType(source, R.id.hearmarkWebText, "field 'hearmarkWeb'", TextView.class);
    // The date field is bound to the view with id heading, not to an id named after the field, so
    // any layout change must keep this pairing.
    target.addedDate = Utils.findRequiredViewAsType(source, R.id.heading, "field 'addedDate'", TextView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.playHearmark, "field 'play'", ImageView.class);
    target.editHearmarks = Utils.findRequiredViewAsType(source, R.id.editSingleHearmark, "field 'editHearmarks'", ImageButton.class);
    target.removeHearmark = Utils.findRequiredViewAsType(source, R.id.removeSingleHearmark, "field 'removeHearmark'", ImageButton.class);
    target.webSection = Utils.findRequiredViewAsType(source, R.id.webCardView, "field 'webSection'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HearmarkEpisodeAdapter.EpisodeWithHearmarkAndWebViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.momentTime = null;
    target.hearmarkDescription = null;
    target.hearmarkWeb = null;
    target.addedDate = null;
    target.play = null;
    target.editHearmarks = null;
    target.removeHearmark = null;
    target.webSection = null;

    // The parent is cleared last, the reverse of the constructor, where it was filled first.
    super.unbind();
  }
}
