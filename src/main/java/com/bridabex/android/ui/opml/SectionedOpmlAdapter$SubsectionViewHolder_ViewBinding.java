/*
 * Root binding for every section row: it sets the title, nested list and view-all link, and sends
 * view-all taps to onViewMoreClick. Subclass bindings call this constructor first and this unbind
 * last. The view-all view is held in its own field so its listener can still be removed after the
 * holder's field is nulled.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$SubsectionViewHolder_ViewBinding implements Unbinder {
  private SectionedOpmlAdapter.SubsectionViewHolder holder;

  private View viewMoreView;

  public SectionedOpmlAdapter$SubsectionViewHolder_ViewBinding(SectionedOpmlAdapter.SubsectionViewHolder holder, View view) {
    this.holder = holder;

    holder.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
    // Every subclass holder constructor configures this list right after binding, so it must exist
    // in each row layout.
    holder.mContent = Utils.findRequiredViewAsType(view, R.id.content, "field 'mContent'", RecyclerView.class);

    View viewMoreClickView = Utils.findRequiredView(view, R.id.view_all, "field 'mViewMore' and method 'onViewMoreClick'");
    holder.mViewMore = Utils.castView(viewMoreClickView, R.id.view_all, "field 'mViewMore'", TextView.class);
    viewMoreView = viewMoreClickView;
    // The standard row overrides onViewMoreClick, so this call runs the holder's own version.
    viewMoreClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onViewMoreClick();
      }
    });
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.SubsectionViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mTitle = null;
    holder.mContent = null;
    holder.mViewMore = null;

    viewMoreView.setOnClickListener(null);
    viewMoreView = null;
  }
}
