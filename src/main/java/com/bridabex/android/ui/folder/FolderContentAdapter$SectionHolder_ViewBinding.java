/*
 * Binds a folder section header's title and arrow fields, and makes clicks on the title, the arrow
 * and the whole header each call the holder's onMoreClick. Unbind clears the holder's fields and
 * removes the three listeners, and it may run only once.
 */
package com.bridabex.android.ui.folder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds a folder section header: its title and arrow, and the header's click (title, arrow, whole header).
 */
public class FolderContentAdapter$SectionHolder_ViewBinding implements Unbinder {
  private FolderContentAdapter.SectionHolder target;

  private View[] clickViews;

  public FolderContentAdapter$SectionHolder_ViewBinding(final FolderContentAdapter.SectionHolder target, View source) {
    this.target = target;
    target.mHeading = Utils.findRequiredViewAsType(source, R.id.title, "field 'mHeading'", TextView.class);
    target.mMore = Utils.findRequiredViewAsType(source, R.id.view_all_arrow, "field 'mMore'", ImageView.class);
    // The title and arrow are reused from the fields just bound; only the header needs a new
    // lookup. All three views share the single action.
    clickViews = new View[] {target.mHeading, target.mMore, Utils.findRequiredView(source, R.id.header, "method 'onMoreClick'")};
    for (View view : clickViews) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMoreClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    FolderContentAdapter.SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mHeading = null;
    target.mMore = null;
    // Walks the same array that received the listeners, so each of the three views is released.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}
