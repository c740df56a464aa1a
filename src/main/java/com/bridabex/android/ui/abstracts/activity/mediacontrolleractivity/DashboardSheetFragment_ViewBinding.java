/*
 * Looks up the mini-player and now-playing views of a DashboardSheetFragment inside a given view
 * tree, stores them in the fragment's fields, and wires five mini-player buttons to the fragment's
 * click handlers. The constructor must run after the layout holding all fifteen ids has been
 * inflated, because a missing id or a view of the wrong class makes it throw, so binding never
 * stops halfway unnoticed. The five clickable views are kept here only so unbind can detach their
 * listeners. unbind reverses every assignment and may be called once.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.viewpagerindicator.CirclePageIndicator;

public final class DashboardSheetFragment_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind, which sets it to null so that a second unbind can be
   * detected.
   */
  private DashboardSheetFragment target;

  /**
   * Kept only so unbind can remove the listener, since each anonymous listener captures the
   * fragment.
   */
  private View viewSkipBack;

  private View viewPlay;

  private View viewPause;

  private View viewSkipForward;

  private View viewNext;

  public DashboardSheetFragment_ViewBinding(final DashboardSheetFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, which must be both cast into a fragment field and given a
    // listener.
    View view;
    // Each required lookup throws IllegalStateException naming the field when the id is absent
    // from source or the view is not of the given class.
    target.mNowPlayingSnackBar = Utils.findRequiredViewAsType(source, R.id.fp_snackbar, "field 'mNowPlayingSnackBar'", CoordinatorLayout.class);
    target.mMiniPlayer = Utils.findRequiredViewAsType(source, R.id.mini_player, "field 'mMiniPlayer'", ViewGroup.class);
    target.mMiniPlayerLoading = Utils.findRequiredViewAsType(source, R.id.mp_loading, "field 'mMiniPlayerLoading'", ProgressBar.class);
    target.mMiniPlayerProgress = Utils.findRequiredViewAsType(source, R.id.mp_progress, "field 'mMiniPlayerProgress'", ProgressBar.class);
    target.mMiniPlayerAlbumArt = Utils.findRequiredViewAsType(source, R.id.mp_album_art, "field 'mMiniPlayerAlbumArt'", ImageView.class);
    // Clickable views are found untyped first and then cast, so one view serves both the field and
    // the listener, and the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.mp_skip_back, "field 'mMiniPlayerRewind' and method 'onSkipBackClick'");
    target.mMiniPlayerRewind = Utils.castView(view, R.id.mp_skip_back, "field 'mMiniPlayerRewind'", ImageButton.class);
    viewSkipBack = view;
    // The debouncing listener drops a click that arrives before the main thread re-enables clicks
    // after a previous one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_play, "field 'mMiniPlayerPlay' and method 'onPlayClick'");
    target.mMiniPlayerPlay = Utils.castView(view, R.id.mp_play, "field 'mMiniPlayerPlay'", ImageButton.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClick();
      }
    });
    // Pause routes to onPlayClick, the same handler as play, so any change to onPlayClick affects
    // both buttons.
    view = Utils.findRequiredView(source, R.id.mp_pause, "field 'mMiniPlayerPause' and method 'onPlayClick'");
    target.mMiniPlayerPause = Utils.castView(view, R.id.mp_pause, "field 'mMiniPlayerPause'", ImageButton.class);
    viewPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_skip_forward, "field 'mMiniPlayerFastForward' and method 'onSkipForwardClick'");
    target.mMiniPlayerFastForward = Utils.castView(view, R.id.mp_skip_forward, "field 'mMiniPlayerFastForward'", ImageButton.class);
    viewSkipForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipForwardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_next, "field 'mMiniPlayerNext' and method 'onPlayNextClick'");
    target.mMiniPlayerNext = Utils.castView(view, R.id.mp_next, "field 'mMiniPlayerNext'", ImageButton.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayNextClick();
      }
    });
    target.mNowPlayingToolbar = Utils.findRequiredViewAsType(source, R.id.now_playing_toolbar, "field 'mNowPlayingToolbar'", ViewGroup.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'mTitle'", TextView.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'mPageIndicator'", CirclePageIndicator.class);
    target.mClose = Utils.findRequiredViewAsType(source, R.id.close_now_playing, "field 'mClose'", ImageButton.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.view_pager_player, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // Reading and clearing target first means a second call throws instead of nulling the fields
    // again.
    DashboardSheetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment with no references to views from the old layout.
    target.mNowPlayingSnackBar = null;
    target.mMiniPlayer = null;
    target.mMiniPlayerLoading = null;
    target.mMiniPlayerProgress = null;
    target.mMiniPlayerAlbumArt = null;
    target.mMiniPlayerRewind = null;
    target.mMiniPlayerPlay = null;
    target.mMiniPlayerPause = null;
    target.mMiniPlayerFastForward = null;
    target.mMiniPlayerNext = null;
    target.mNowPlayingToolbar = null;
    target.mTitle = null;
    target.mPageIndicator = null;
    target.mClose = null;
    target.mPager = null;

    // No null checks are needed, because the constructor either stored all five views or threw.
    // Removing each listener breaks the reference from the view, through the listener, to the
    // fragment.
    viewSkipBack.setOnClickListener(null);
    viewSkipBack = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewPause.setOnClickListener(null);
    viewPause = null;
    viewSkipForward.setOnClickListener(null);
    viewSkipForward = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
