/*
 * Finds the FeedScoresActivity toolbar and recycler views in a view tree, stores them in its
 * fields, and nulls those fields on unbind. The one-argument constructor searches the activity
 * window's decor view.
 */
package com.bridabex.android.ui.settings;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class FeedScoresActivity_ViewBinding
  implements Unbinder
{
  private FeedScoresActivity target;

  public FeedScoresActivity_ViewBinding(FeedScoresActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  public FeedScoresActivity_ViewBinding(FeedScoresActivity target, View source)
  {
    this.target = target;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind()
  {
    FeedScoresActivity target = this.target;
    // Clearing target on the first call makes any second unbind throw instead of silently
    // repeating.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mToolbar = null;
    target.mRecycler = null;
  }
}
