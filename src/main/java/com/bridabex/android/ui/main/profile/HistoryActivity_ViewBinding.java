/*
 * Binds the history screen's toolbar and list views onto HistoryActivity fields after the
 * superclass binding has run, and clears those two fields again when unbinding.
 */
package com.bridabex.android.ui.main.profile;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.ObjectCursorRecyclerActivity_ViewBinding;

public class HistoryActivity_ViewBinding<T extends HistoryActivity> extends ObjectCursorRecyclerActivity_ViewBinding {
  private T target;

  public HistoryActivity_ViewBinding(T target, View source) {
    super(target, source);
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind() runs, so the two clears below still
    // reach the same object.
    T target = this.target;

    super.unbind();

    target.mToolbar = null;
    target.mRecycler = null;
  }
}
