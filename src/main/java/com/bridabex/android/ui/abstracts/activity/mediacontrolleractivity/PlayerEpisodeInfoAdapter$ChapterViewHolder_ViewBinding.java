/*
 * Fills a chapter row holder's text, time stamp, progress bar and header fields from the row view,
 * and sends clicks on the chapter container to the holder's onChapterClicked. The constructor does
 * all the binding at once, and unbind may be called only once; it detaches the click listener so
 * the row view stops calling the holder.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds a chapter row's views; a tap on the row seeks to the chapter.
 */
public class PlayerEpisodeInfoAdapter$ChapterViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks a binding that has already
   * been released.
   */
  private PlayerEpisodeInfoAdapter.ChapterViewHolder holder;

  private View containerView;

  public PlayerEpisodeInfoAdapter$ChapterViewHolder_ViewBinding(PlayerEpisodeInfoAdapter.ChapterViewHolder holder, View view) {
    this.holder = holder;

    // Each required lookup throws if the row layout lacks the id, and the quoted field name goes
    // into the message, so a layout mismatch fails here at bind time.
    holder.mChapterText = Utils.findRequiredViewAsType(view, R.id.chapter_text, "field 'mChapterText'", TextView.class);
    holder.mTimeStamp = Utils.findRequiredViewAsType(view, R.id.time_stamp, "field 'mTimeStamp'", TextView.class);
    holder.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    holder.mHeader = Utils.findRequiredViewAsType(view, R.id.header, "field 'mHeader'", TextView.class);
    containerView = Utils.findRequiredView(view, R.id.chapter_container, "method 'onChapterClicked'");
    // Butter Knife's debouncing listener drops further clicks until the main thread's next pass,
    // so a quick double tap calls the holder once.
    containerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onChapterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    holder = null;

    containerView.setOnClickListener(null);
    containerView = null;
  }
}
