/*
 * Binds the single label view of the section-header row, clears it on unbind, and throws if unbind
 * runs twice.
 */
package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class ShowAboutAdapter$LabelViewHolder_ViewBinding<T extends ShowAboutAdapter.LabelViewHolder> implements Unbinder {
  protected T target;

  public ShowAboutAdapter$LabelViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The layout must contain a TextView with this id, or binding fails.
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.label = null;

    this.target = null;
  }
}
