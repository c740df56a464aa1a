/*
 * Binds a section header holder's title TextView into its mHeading field; unbind clears that field
 * and then drops the target reference.
 */
package com.bridabex.android.ui.filter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class FilteredEpisodeAdapter$SectionHolder_ViewBinding<T extends FilteredEpisodeAdapter.SectionHolder>
  implements Unbinder {
  protected T target;

  public FilteredEpisodeAdapter$SectionHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mHeading = Utils.findRequiredViewAsType(source, R.id.title, "field 'mHeading'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second unbind call fails here instead of running
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeading = null;

    this.target = null;
  }
}
