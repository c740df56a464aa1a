/*
 * Binds the description row's four views and its three click targets. The read-more button is both
 * a field and a click source, while the occurrence and episode-count sections are only click
 * sources and share one handler. References to those three views are kept so unbind can drop their
 * listeners.
 */
package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class ShowAboutAdapter$DescriptionViewHolder_ViewBinding<T extends ShowAboutAdapter.DescriptionViewHolder> implements Unbinder {
  protected T target;

  private View readMoreView;

  private View occurrenceSectionView;

  private View episodeCountSectionView;

  public ShowAboutAdapter$DescriptionViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.occurrence = Utils.findRequiredViewAsType(source, R.id.occurence, "field 'occurrence'", TextView.class);
    target.episodeCount = Utils.findRequiredViewAsType(source, R.id.episode_count, "field 'episodeCount'", TextView.class);
    // The message names both the field and the method, so a missing view reports which binding
    // needed it.
    view = Utils.findRequiredView(source, R.id.read_more, "field 'readMore' and method 'onReadMoreClick'");
    target.readMore = Utils.castView(view, R.id.read_more, "field 'readMore'", Button.class);
    readMoreView = view;
    // DebouncingOnClickListener ignores a second click that comes in right after the first, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadMoreClick(v);
      }
    });
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // The two sections share onEpisodeInfoClick, so a tap on either one posts the same event.
    view = Utils.findRequiredView(source, R.id.occurence_section, "method 'onEpisodeInfoClick'");
    occurrenceSectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEpisodeInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.episode_count_section, "method 'onEpisodeInfoClick'");
    episodeCountSectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEpisodeInfoClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.occurrence = null;
    target.episodeCount = null;
    target.readMore = null;
    target.description = null;

    // Listeners are removed before the view references are dropped, so the views stop calling into
    // the released holder.
    readMoreView.setOnClickListener(null);
    readMoreView = null;
    occurrenceSectionView.setOnClickListener(null);
    occurrenceSectionView = null;
    episodeCountSectionView.setOnClickListener(null);
    episodeCountSectionView = null;

    this.target = null;
  }
}
