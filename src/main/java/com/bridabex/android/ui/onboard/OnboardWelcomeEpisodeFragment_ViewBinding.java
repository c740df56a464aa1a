/*
 * Extends the episode fragment binding for the welcome episode screen. The parent constructor runs
 * first and already binds skip and next to onDoneHit and onNextHit, plus the optional topics and
 * queue buttons. This class then binds six art, loading and message views and sets its own
 * listeners on skip and next. Because a view holds one click listener, these replace the parent's,
 * so skip reaches onSkipHit rather than onDoneHit. unbind clears this level's fields and listeners
 * before calling the parent's unbind.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class OnboardWelcomeEpisodeFragment_ViewBinding extends OnboardEpisodeFragment_ViewBinding {
  private OnboardWelcomeEpisodeFragment target;

  /**
   * Separate from the parent's private field of the same name; both end up holding the same skip
   * view.
   */
  private View viewButtonSkip;

  private View viewButtonNext;

  public OnboardWelcomeEpisodeFragment_ViewBinding(final OnboardWelcomeEpisodeFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mArtContainer = Utils.findRequiredViewAsType(source, R.id.art_container, "field 'mArtContainer'", ViewGroup.class);
    target.mArtBgIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mArtBgIcon'", ImageView.class);
    target.mPodcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'mPodcastArt'", ImageView.class);
    target.mLoadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingContainer'", ViewGroup.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
    target.mWelcomeMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mWelcomeMessage'", TextView.class);
    // Replaces the listener the parent set on this same view, so clicks on skip now call onSkipHit
    // instead of onDoneHit.
    view = Utils.findRequiredView(source, R.id.button_skip, "method 'onSkipHit'");
    viewButtonSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipHit();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onNextHit'");
    viewButtonNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextHit();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardWelcomeEpisodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mArtContainer = null;
    target.mArtBgIcon = null;
    target.mPodcastArt = null;
    target.mLoadingContainer = null;
    target.mLoading = null;
    target.mWelcomeMessage = null;

    // The parent's unbind later sets the same view's listener to null again and clears mDone,
    // mNext and any optional views.
    viewButtonSkip.setOnClickListener(null);
    viewButtonSkip = null;
    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;

    // Called last, after this level's null check, so a repeated unbind throws before reaching the
    // parent.
    super.unbind();
  }
}
