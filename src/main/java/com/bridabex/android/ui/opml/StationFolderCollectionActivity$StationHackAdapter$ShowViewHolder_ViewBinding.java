/*
 * The parent binding's constructor runs first with the same holder and view. This one then fills
 * the holder's art, title, subtitle, description and play button, and wires the play click. unbind
 * clears this binding's holder and play listener before passing on to the parent's unbind.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridabex.android.R;

/**
 * Binds a station show row's views on top of the show row binding; the play button is wired to
 * onPlayClick.
 */
public class StationFolderCollectionActivity$StationHackAdapter$ShowViewHolder_ViewBinding extends SectionedOpmlAdapter$SectionSubAdapter$ViewHolder_ViewBinding {
  private StationFolderCollectionActivity.StationHackAdapter.ShowViewHolder holder;

  private View playView;

  public StationFolderCollectionActivity$StationHackAdapter$ShowViewHolder_ViewBinding(StationFolderCollectionActivity.StationHackAdapter.ShowViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    // Each lookup throws when the row lacks the id, naming the field in the message.
    holder.albumArt = Utils.findRequiredViewAsType(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    holder.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
    holder.mSubtitle = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    holder.mDescription = Utils.findRequiredViewAsType(view, R.id.description, "field 'mDescription'", TextView.class);
    playView = Utils.findRequiredView(view, R.id.play, "field 'mStartPlaying' and method 'onPlayClick'");
    holder.mStartPlaying = Utils.castView(playView, R.id.play, "field 'mStartPlaying'", FloatingActionButton.class);
    // The debouncing listener drops a click that comes right after another, so a quick double tap
    // calls onPlayClick once.
    playView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onPlayClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws rather than passing silently.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    holder = null;

    playView.setOnClickListener(null);
    playView = null;

    super.unbind();
  }
}
