/*
 * Binds a full show item's three text views and its floating play button on top of the parent's
 * album art, and routes play taps to onPlayClick. The play view is kept in a field so unbind can
 * remove its listener before the parent clears the art. A tap elsewhere on the item goes to the
 * base holder's own listener, not to anything set here.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridabex.android.R;

public class SectionedOpmlAdapter$SectionSubAdapter$ShowViewHolder_ViewBinding extends SectionedOpmlAdapter$SectionSubAdapter$ViewHolder_ViewBinding {
  private SectionedOpmlAdapter.SectionSubAdapter.ShowViewHolder holder;

  private View playView;

  public SectionedOpmlAdapter$SectionSubAdapter$ShowViewHolder_ViewBinding(SectionedOpmlAdapter.SectionSubAdapter.ShowViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    holder.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
    holder.mSubtitle = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    holder.mDescription = Utils.findRequiredViewAsType(view, R.id.description, "field 'mDescription'", TextView.class);

    // The quoted text names both the field and the method, and appears in the error thrown when
    // the id is missing.
    View playClickView = Utils.findRequiredView(view, R.id.play, "field 'mStartPlaying' and method 'onPlayClick'");
    holder.mStartPlaying = Utils.castView(playClickView, R.id.play, "field 'mStartPlaying'", FloatingActionButton.class);
    playView = playClickView;
    playClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onPlayClick();
      }
    });
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.SectionSubAdapter.ShowViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mTitle = null;
    holder.mSubtitle = null;
    holder.mDescription = null;
    holder.mStartPlaying = null;

    // Removing the listener stops a later tap from calling onPlayClick on a holder whose views
    // have been cleared.
    playView.setOnClickListener(null);
    playView = null;

    super.unbind();
  }
}
