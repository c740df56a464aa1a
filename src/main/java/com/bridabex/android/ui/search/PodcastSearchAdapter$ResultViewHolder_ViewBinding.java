/*
 * The constructor looks up each view by id in the row and assigns it to the holder. It keeps the
 * checkbox view so that its click listener can be removed later. unbind undoes both and forgets
 * the holder.
 */
package com.bridabex.android.ui.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds a search result row (art, title, follow button) and routes the follow button to
 * onFollowToggleClicked.
 */
public class PodcastSearchAdapter$ResultViewHolder_ViewBinding implements Unbinder {
  private PodcastSearchAdapter.ResultViewHolder target;

  private View viewCheckbox;

  public PodcastSearchAdapter$ResultViewHolder_ViewBinding(final PodcastSearchAdapter.ResultViewHolder target, View source) {
    this.target = target;
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumArt'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The checkbox id must hold an ImageButton; the cast below throws if the layout uses another
    // type.
    viewCheckbox = Utils.findRequiredView(source, R.id.checkbox, "field 'subscribed' and method 'onFollowToggleClicked'");
    target.subscribed = Utils.castView(viewCheckbox, R.id.checkbox, "field 'subscribed'", ImageButton.class);
    // Debounced, so a quick second tap doesn't toggle the follow twice.
    viewCheckbox.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollowToggleClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PodcastSearchAdapter.ResultViewHolder target = this.target;
    // Copied to a local so the holder's fields can still be cleared after this.target is nulled; a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.albumArt = null;
    target.title = null;
    target.subscribed = null;
    viewCheckbox.setOnClickListener(null);
    viewCheckbox = null;
  }
}
