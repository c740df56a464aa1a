/*
 * Looks up a recycler, an empty-state group and a button in a PlayerEpisodeFragment's view tree
 * and stores them in the fragment. No listeners are attached, so unbind only clears the three
 * fields.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class PlayerEpisodeFragment_ViewBinding implements Unbinder {
  private PlayerEpisodeFragment target;

  public PlayerEpisodeFragment_ViewBinding(PlayerEpisodeFragment target, View source) {
    this.target = target;

    // Required lookups: a missing id or a wrong view class throws IllegalStateException naming the
    // field.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mEmptyGroup = Utils.findRequiredViewAsType(source, R.id.episode_details_empty, "field 'mEmptyGroup'", LinearLayout.class);
    // The button is stored on the fragment but is given no click listener here.
    target.mAddHearmark = Utils.findRequiredViewAsType(source, R.id.episode_empty_hearmark, "field 'mAddHearmark'", Button.class);
  }

  @Override
  public void unbind() {
    PlayerEpisodeFragment target = this.target;
    // Throws on a second call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mEmptyGroup = null;
    target.mAddHearmark = null;
  }
}
