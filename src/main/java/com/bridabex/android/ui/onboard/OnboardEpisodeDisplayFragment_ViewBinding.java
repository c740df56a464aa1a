/*
 * Looks up six views of the episode display fragment (podcast art, episode title and description,
 * podcast title and description, and the app bar) and assigns them to the fragment's fields. There
 * are no click handlers here. unbind sets every field back to null, so the fragment keeps no
 * reference to the view tree afterwards.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.bridabex.android.R;

public final class OnboardEpisodeDisplayFragment_ViewBinding implements Unbinder {
  private OnboardEpisodeDisplayFragment target;

  public OnboardEpisodeDisplayFragment_ViewBinding(OnboardEpisodeDisplayFragment target, View source) {
    this.target = target;

    // Each lookup is required. If the layout lacks any of these ids, binding throws at that line,
    // and the fields assigned before it stay set.
    target.mPodcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'mPodcastArt'", ImageView.class);
    target.mEpisodeTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'mEpisodeTitle'", TextView.class);
    target.mEpisodeDescription = Utils.findRequiredViewAsType(source, R.id.episode_description, "field 'mEpisodeDescription'", TextView.class);
    target.mPodcastTitle = Utils.findRequiredViewAsType(source, R.id.podcast_title, "field 'mPodcastTitle'", TextView.class);
    target.mPodcastDescription = Utils.findRequiredViewAsType(source, R.id.podcast_description, "field 'mPodcastDescription'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    OnboardEpisodeDisplayFragment target = this.target;
    // Once cleared, target stays null, so calling unbind twice fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPodcastArt = null;
    target.mEpisodeTitle = null;
    target.mEpisodeDescription = null;
    target.mPodcastTitle = null;
    target.mPodcastDescription = null;
    target.mAppBar = null;
  }
}
