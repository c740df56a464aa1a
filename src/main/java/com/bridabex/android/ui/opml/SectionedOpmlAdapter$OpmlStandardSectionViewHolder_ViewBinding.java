/*
 * Binds the standard section row's description, icon, title and play button, and makes all four
 * clickable. The first three call onViewMoreClick and the button calls onPlaySectionClicked. Each
 * clickable view is kept in a field so unbind can remove its listener. The parent binding has
 * already set the shared fields and the view-all listener.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$OpmlStandardSectionViewHolder_ViewBinding extends SectionedOpmlAdapter$SubsectionViewHolder_ViewBinding {
  private SectionedOpmlAdapter.OpmlStandardSectionViewHolder holder;

  private View descriptionView;
  private View iconView;
  private View titleView;
  private View startPlaybackView;

  public SectionedOpmlAdapter$OpmlStandardSectionViewHolder_ViewBinding(SectionedOpmlAdapter.OpmlStandardSectionViewHolder holder, View view) {
    super(holder, view);
    this.holder = holder;

    // The view is looked up untyped first so the same view can take both the typed field and the
    // listener. A missing id throws, and the quoted text goes into the error message.
    View descriptionClickView = Utils.findRequiredView(view, R.id.description, "field 'mDescription' and method 'onViewMoreClick'");
    holder.mDescription = Utils.castView(descriptionClickView, R.id.description, "field 'mDescription'", TextView.class);
    descriptionView = descriptionClickView;
    // The debouncing listener ignores further clicks on any debounced view until the main thread
    // runs the re-enable it posts, so a quick double tap posts a single event.
    descriptionClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onViewMoreClick();
      }
    });

    View iconClickView = Utils.findRequiredView(view, R.id.icon, "field 'mSectionIcon' and method 'onViewMoreClick'");
    holder.mSectionIcon = Utils.castView(iconClickView, R.id.icon, "field 'mSectionIcon'", ImageView.class);
    iconView = iconClickView;
    iconClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onViewMoreClick();
      }
    });

    View titleClickView = Utils.findRequiredView(view, R.id.title, "field 'mTitle' and method 'onViewMoreClick'");
    // This is the subclass's own mTitle. The parent binding has already set the superclass field
    // to the same title view.
    holder.mTitle = Utils.castView(titleClickView, R.id.title, "field 'mTitle'", TextView.class);
    titleView = titleClickView;
    titleClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onViewMoreClick();
      }
    });

    View startPlaybackClickView = Utils.findRequiredView(view, R.id.start_playback, "field 'mStartPlayback' and method 'onPlaySectionClicked'");
    holder.mStartPlayback = Utils.castView(startPlaybackClickView, R.id.start_playback, "field 'mStartPlayback'", Button.class);
    startPlaybackView = startPlaybackClickView;
    startPlaybackClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onPlaySectionClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.OpmlStandardSectionViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    // Holder fields are nulled first, then the four listeners are removed. Last, the parent clears
    // the shared fields and the view-all listener.
    holder.mDescription = null;
    holder.mSectionIcon = null;
    holder.mTitle = null;
    holder.mStartPlayback = null;

    descriptionView.setOnClickListener(null);
    descriptionView = null;
    iconView.setOnClickListener(null);
    iconView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    startPlaybackView.setOnClickListener(null);
    startPlaybackView = null;

    super.unbind();
  }
}
