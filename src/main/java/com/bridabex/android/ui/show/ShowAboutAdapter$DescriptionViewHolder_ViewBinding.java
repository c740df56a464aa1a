package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;

import com.bridabex.android.R;

/**
 * Binds the description row's views and routes clicks: read more goes to onReadMoreClick, both
 * section views go to onEpisodeInfoClick.
 */
public class ShowAboutAdapter$DescriptionViewHolder_ViewBinding<T extends ShowAboutAdapter.DescriptionViewHolder> implements Unbinder {
  protected T target;

  private View readMoreView;

  private View occurrenceSectionView;

  private View episodeCountSectionView;

  public ShowAboutAdapter$DescriptionViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.occurrence = b.b(source, R.id.occurence, "field 'occurrence'", TextView.class);
    target.episodeCount = b.b(source, R.id.episode_count, "field 'episodeCount'", TextView.class);
    view = b.a(source, R.id.read_more, "field 'readMore' and method 'onReadMoreClick'");
    target.readMore = b.c(view, R.id.read_more, "field 'readMore'", Button.class);
    // Kept so its click listener can be removed when unbinding.
    readMoreView = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View v) {
        target.onReadMoreClick(v);
      }
    });
    target.description = b.b(source, R.id.description, "field 'description'", TextView.class);
    // The occurrence and episode count sections share one handler.
    view = b.a(source, R.id.occurence_section, "method 'onEpisodeInfoClick'");
    occurrenceSectionView = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View v) {
        target.onEpisodeInfoClick();
      }
    });
    view = b.a(source, R.id.episode_count_section, "method 'onEpisodeInfoClick'");
    episodeCountSectionView = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View v) {
        target.onEpisodeInfoClick();
      }
    });
  }

  @Override
  public void a() {
    T target = this.target;
    // A second call throws, so clear this binding exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.occurrence = null;
    target.episodeCount = null;
    target.readMore = null;
    target.description = null;

    // Listeners are removed too, so the row views stop calling into a holder whose fields are now
    // null.
    readMoreView.setOnClickListener(null);
    readMoreView = null;
    occurrenceSectionView.setOnClickListener(null);
    occurrenceSectionView = null;
    episodeCountSectionView.setOnClickListener(null);
    episodeCountSectionView = null;

    this.target = null;
  }
}
