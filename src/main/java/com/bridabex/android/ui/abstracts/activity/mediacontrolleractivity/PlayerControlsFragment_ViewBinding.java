/*
 * Binds the full-player screen of a PlayerControlsFragment: the progress seek bar, time labels,
 * transport and speed buttons, chapter and episode titles, artwork, and an empty-state panel with
 * its settings button. The constructor fills twenty-four fragment fields and attaches twelve
 * debounced click listeners, each of which forwards to one no-argument handler on the fragment.
 * Every lookup is required, so the inflated layout must contain all twenty-six ids with the
 * expected view classes. unbind clears the twenty-four fields and removes the twelve listeners,
 * and it may be called only once.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.view.SeekbarMarks;

public final class PlayerControlsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a repeated call.
   */
  private PlayerControlsFragment target;

  /**
   * Kept only so unbind can remove the listener, because each anonymous listener holds the
   * fragment.
   */
  private View viewPlaybackSpeed;

  private View viewAddHearmark;

  private View viewSkipBack;

  private View viewPlay;

  private View viewSkipForward;

  private View viewNext;

  private View viewAlternatePlaybackSpeed;

  private View viewShare;

  private View viewPodcastArt;

  private View viewEmptySettings;

  private View viewSleepTimer;

  private View viewStations;

  public PlayerControlsFragment_ViewBinding(final PlayerControlsFragment target, View source) {
    this.target = target;

    View view;
    target.mPlayerContent = Utils.findRequiredViewAsType(source, R.id.player_content, "field 'mPlayerContent'", ViewGroup.class);
    target.mFullPlayerControls = Utils.findRequiredViewAsType(source, R.id.fp_controls, "field 'mFullPlayerControls'", ViewGroup.class);
    // Typed as the app's SeekbarMarks, so the view at fp_progress must be that class or a
    // subclass, or binding throws.
    target.mFullPlayerProgress = Utils.findRequiredViewAsType(source, R.id.fp_progress, "field 'mFullPlayerProgress'", SeekbarMarks.class);
    target.mFullPlayerTimeLeft = Utils.findRequiredViewAsType(source, R.id.fp_time_left, "field 'mFullPlayerTimeLeft'", TextView.class);
    target.mFullPlayerTimePlayed = Utils.findRequiredViewAsType(source, R.id.fp_time_played, "field 'mFullPlayerTimePlayed'", TextView.class);
    // Found untyped and then cast, so the same view becomes both a field and a click source, and
    // the description names both for the error text.
    view = Utils.findRequiredView(source, R.id.fp_playback_speed, "field 'mFullPlayerPlaybackSpeed' and method 'onPlaybackSpeedClick'");
    target.mFullPlayerPlaybackSpeed = Utils.castView(view, R.id.fp_playback_speed, "field 'mFullPlayerPlaybackSpeed'", Button.class);
    viewPlaybackSpeed = view;
    // Debounced: after one click, further clicks are ignored until the main thread re-enables
    // them, so rapid taps fire the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlaybackSpeedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fp_add_hearmark, "field 'mFullPlayerAddHearmark' and method 'onAddHearmarkClick'");
    target.mFullPlayerAddHearmark = Utils.castView(view, R.id.fp_add_hearmark, "field 'mFullPlayerAddHearmark'", ImageButton.class);
    viewAddHearmark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddHearmarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fp_skip_back, "field 'mFullPlayerRewind' and method 'onSkipBackClick'");
    target.mFullPlayerRewind = Utils.castView(view, R.id.fp_skip_back, "field 'mFullPlayerRewind'", ImageButton.class);
    viewSkipBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fp_play, "field 'mFullPlayerPlay' and method 'onPlayClick'");
    target.mFullPlayerPlay = Utils.castView(view, R.id.fp_play, "field 'mFullPlayerPlay'", ImageButton.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fp_skip_forward, "field 'mFullPlayerFastForward' and method 'onSkipForwardClick'");
    target.mFullPlayerFastForward = Utils.castView(view, R.id.fp_skip_forward, "field 'mFullPlayerFastForward'", ImageButton.class);
    viewSkipForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipForwardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fp_next, "field 'mFullPlayerNext' and method 'onPlayNextClick'");
    target.mFullPlayerNext = Utils.castView(view, R.id.fp_next, "field 'mFullPlayerNext'", ImageButton.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayNextClick();
      }
    });
    // A second speed button also calls onPlaybackSpeedClick, so both buttons behave the same, and
    // unbind removes both listeners.
    view = Utils.findRequiredView(source, R.id.alternate_playback_speed, "field 'mAlternatePlaybackSpeed' and method 'onPlaybackSpeedClick'");
    target.mAlternatePlaybackSpeed = Utils.castView(view, R.id.alternate_playback_speed, "field 'mAlternatePlaybackSpeed'", Button.class);
    viewAlternatePlaybackSpeed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlaybackSpeedClick();
      }
    });
    // Display-only fields sit between the clickable ones, and lookup order does not matter because
    // each lookup searches source independently.
    target.mChapterTitle = Utils.findRequiredViewAsType(source, R.id.chapter_title, "field 'mChapterTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share, "field 'mShare' and method 'onShareClick'");
    target.mShare = Utils.castView(view, R.id.share, "field 'mShare'", ImageButton.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'mTitle'", TextView.class);
    target.mShowTitle = Utils.findRequiredViewAsType(source, R.id.show_title, "field 'mShowTitle'", TextView.class);
    target.mArtImageGroup = Utils.findRequiredViewAsType(source, R.id.art_group, "field 'mArtImageGroup'", RelativeLayout.class);
    target.mRadioRipple = Utils.findRequiredViewAsType(source, R.id.radio_ripple, "field 'mRadioRipple'", ImageView.class);
    // The artwork image is both a field and a click target that forwards to onPodcastArtClicked.
    view = Utils.findRequiredView(source, R.id.podcast_art, "field 'mAlbumArt' and method 'onPodcastArtClicked'");
    target.mAlbumArt = Utils.castView(view, R.id.podcast_art, "field 'mAlbumArt'", ImageView.class);
    viewPodcastArt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPodcastArtClicked();
      }
    });
    // The empty-state group and its three text lines are required like the rest, so a layout
    // without them fails to bind.
    target.mPlayerEmpty = Utils.findRequiredViewAsType(source, R.id.player_empty, "field 'mPlayerEmpty'", ViewGroup.class);
    target.mEmptyText1 = Utils.findRequiredViewAsType(source, R.id.player_empty_text1, "field 'mEmptyText1'", TextView.class);
    target.mEmptyText2 = Utils.findRequiredViewAsType(source, R.id.player_empty_text2, "field 'mEmptyText2'", TextView.class);
    target.mEmptyText3 = Utils.findRequiredViewAsType(source, R.id.player_empty_text3, "field 'mEmptyText3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.player_empty_settings, "field 'mEmptyLaunchSettings' and method 'onLaunchSettingsClick'");
    target.mEmptyLaunchSettings = Utils.castView(view, R.id.player_empty_settings, "field 'mEmptyLaunchSettings'", Button.class);
    viewEmptySettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLaunchSettingsClick();
      }
    });
    // Bound only for its click: no fragment field receives this view, so the description names
    // just the method and unbind has no field to clear.
    view = Utils.findRequiredView(source, R.id.sleep_timer, "method 'onSleepTimerClick'");
    viewSleepTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSleepTimerClick();
      }
    });
    // Click-only like the sleep timer; the view is held here solely for unbind.
    view = Utils.findRequiredView(source, R.id.stations, "method 'onStationsClick'");
    viewStations = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStationsClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading and clearing target first makes a second call throw IllegalStateException instead of
    // silently repeating.
    PlayerControlsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the twenty-four fields leaves the fragment with no references to views from a
    // torn-down layout.
    target.mPlayerContent = null;
    target.mFullPlayerControls = null;
    target.mFullPlayerProgress = null;
    target.mFullPlayerTimeLeft = null;
    target.mFullPlayerTimePlayed = null;
    target.mFullPlayerPlaybackSpeed = null;
    target.mFullPlayerAddHearmark = null;
    target.mFullPlayerRewind = null;
    target.mFullPlayerPlay = null;
    target.mFullPlayerFastForward = null;
    target.mFullPlayerNext = null;
    target.mAlternatePlaybackSpeed = null;
    target.mChapterTitle = null;
    target.mShare = null;
    target.mTitle = null;
    target.mShowTitle = null;
    target.mArtImageGroup = null;
    target.mRadioRipple = null;
    target.mAlbumArt = null;
    target.mPlayerEmpty = null;
    target.mEmptyText1 = null;
    target.mEmptyText2 = null;
    target.mEmptyText3 = null;
    target.mEmptyLaunchSettings = null;

    // No null checks are needed, because construction either stored all twelve views or threw.
    // Removing each listener breaks the reference from the view to the fragment.
    viewPlaybackSpeed.setOnClickListener(null);
    viewPlaybackSpeed = null;
    viewAddHearmark.setOnClickListener(null);
    viewAddHearmark = null;
    viewSkipBack.setOnClickListener(null);
    viewSkipBack = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewSkipForward.setOnClickListener(null);
    viewSkipForward = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewAlternatePlaybackSpeed.setOnClickListener(null);
    viewAlternatePlaybackSpeed = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewPodcastArt.setOnClickListener(null);
    viewPodcastArt = null;
    viewEmptySettings.setOnClickListener(null);
    viewEmptySettings = null;
    viewSleepTimer.setOnClickListener(null);
    viewSleepTimer = null;
    viewStations.setOnClickListener(null);
    viewStations = null;
  }
}
