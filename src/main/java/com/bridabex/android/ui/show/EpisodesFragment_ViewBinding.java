/*
 * Fills the episode fragment's refresh layout and list fields from its inflated view, and unbind
 * nulls them; the fragment calls unbind from onDestroyView.
 */
package com.bridabex.android.ui.show;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class EpisodesFragment_ViewBinding<T extends EpisodesFragment> implements Unbinder {
  protected T target;

  public EpisodesFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw at bind time.
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.episodes, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefresh = null;
    target.mRecyclerView = null;

    this.target = null;
  }
}
