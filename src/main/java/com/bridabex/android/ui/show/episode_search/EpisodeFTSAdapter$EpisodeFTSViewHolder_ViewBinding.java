/*
 * Binds the title and description text views of one episode search row into the holder's fields
 * and nulls them on unbind. The holder's constructor passes its own row view as source, so lookups
 * are scoped to that row, and a second unbind throws.
 */
package com.bridabex.android.ui.show.episode_search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class EpisodeFTSAdapter$EpisodeFTSViewHolder_ViewBinding
  implements Unbinder
{
  private EpisodeFTSAdapter.EpisodeFTSViewHolder target;

  public EpisodeFTSAdapter$EpisodeFTSViewHolder_ViewBinding(EpisodeFTSAdapter.EpisodeFTSViewHolder target, View source)
  {
    this.target = target;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind()
  {
    EpisodeFTSAdapter.EpisodeFTSViewHolder target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mTitle = null;
    target.mDescription = null;
  }
}
