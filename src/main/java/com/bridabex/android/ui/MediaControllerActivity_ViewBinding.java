/*
 * Connects the media controller activity to its layout. The constructor looks up each view id in
 * the source view, stores the views in the activity's fields, and attaches click listeners that
 * forward to the activity's handler methods. Every lookup is optional, so a layout that lacks an
 * id leaves that field null and that view without a listener. Views that receive a listener are
 * also kept in private fields, so that unbind can remove the listeners and then clear every
 * reference; after that the binding cannot be used again.
 */
package com.bridabex.android.ui;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class MediaControllerActivity_ViewBinding<T extends MediaControllerActivity> implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * Views that received a click listener, held only so unbind can detach it; each stays null when
   * its id was absent from the layout.
   */
  private View episodeTitleView;

  private View nowPlayingPlayView;

  private View playbackSpeedView;

  private View miniPlayerPlayView;

  private View durationView;

  private View miniPlayerAlbumArtView;

  private View nowPlayingAlbumArtView;

  private View downloadStatusIconView;

  private View contentContainerView;

  private View episodeMetadataView;

  private View skipForwardView;

  private View nowPlayingSkipForwardView;

  private View closeNowPlayingView;

  private View skipBackView;

  private View nowPlayingNextView;

  private View nextView;

  /**
   * Several views share one handler. The title, duration, download icon, content container and
   * metadata all open episode details. The two play buttons share one handler, as do the two
   * skip-forward buttons and the two next buttons. The mini-player art and the close button both
   * call onExpandPlayer.
   */
  public MediaControllerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The local view is reused for each id, so it must be copied into its listener field before
    // the next lookup overwrites it.
    View view;
    view = source.findViewById(R.id.np_episode_title);
    target.mNowPlayingEpisodeTitle = Utils.castView(view, R.id.np_episode_title, "field 'mNowPlayingEpisodeTitle'", TextView.class);
    if (view != null) {
      episodeTitleView = view;
      // DebouncingOnClickListener ignores a click that arrives before the previous click's
      // handling has finished, so a quick double tap opens episode details once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openEpisodeDetailsClick();
        }
      });
    }
    // Views without a click handler are looked up with findOptionalViewAsType, which gives null
    // instead of failing when the id is missing.
    target.mNowPlayingControls = Utils.findOptionalViewAsType(source, R.id.np_controls, "field 'mNowPlayingControls'", ViewGroup.class);
    view = source.findViewById(R.id.np_play);
    // castView only applies the type check; the null test that follows decides whether a listener
    // is attached.
    target.mNowPlayingPlay = Utils.castView(view, R.id.np_play, "field 'mNowPlayingPlay'", ImageButton.class);
    if (view != null) {
      nowPlayingPlayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onPlayClick();
        }
      });
    }
    target.mNowPlayingTimeLeft = Utils.findOptionalViewAsType(source, R.id.np_time_left, "field 'mNowPlayingTimeLeft'", TextView.class);
    target.mMiniPlayer = Utils.findOptionalViewAsType(source, R.id.mini_player, "field 'mMiniPlayer'", ViewGroup.class);
    target.mNowPlayingToolbar = Utils.findOptionalViewAsType(source, R.id.now_playing_toolbar, "field 'mNowPlayingToolbar'", ViewGroup.class);
    view = source.findViewById(R.id.np_playback_speed);
    target.mNowPlayingPlaybackSpeed = Utils.castView(view, R.id.np_playback_speed, "field 'mNowPlayingPlaybackSpeed'", TextView.class);
    if (view != null) {
      playbackSpeedView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onPlaybackSpeedClick();
        }
      });
    }
    target.mEmptyNowPlayingLabel = Utils.findOptionalViewAsType(source, R.id.text, "field 'mEmptyNowPlayingLabel'", TextView.class);
    // Assigned directly from findViewById, without the type-checked cast used for the other
    // fields.
    target.mNowPlayingEpisodeView = source.findViewById(R.id.now_playing_episode);
    // R.id.play and np_play both call onPlayClick, so play behaves the same from either player.
    view = source.findViewById(R.id.play);
    target.mMiniPlayerPlay = Utils.castView(view, R.id.play, "field 'mMiniPlayerPlay'", ImageButton.class);
    if (view != null) {
      miniPlayerPlayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onPlayClick();
        }
      });
    }
    // The duration is one more way into openEpisodeDetailsClick, alongside the title and the
    // download status icon.
    view = source.findViewById(R.id.np_duration);
    target.mNowPlayingDuration = Utils.castView(view, R.id.np_duration, "field 'mNowPlayingDuration'", TextView.class);
    if (view != null) {
      durationView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openEpisodeDetailsClick();
        }
      });
    }
    target.playContainer = source.findViewById(R.id.play_container);
    target.mNowPlayingTimePlayed = Utils.findOptionalViewAsType(source, R.id.np_time_played, "field 'mNowPlayingTimePlayed'", TextView.class);
    // Tapping this album art calls onExpandPlayer, the same handler the close_now_playing button
    // uses further down.
    view = source.findViewById(R.id.album_art);
    target.mMiniPlayerAlbumArt = Utils.castView(view, R.id.album_art, "field 'mMiniPlayerAlbumArt'", ImageView.class);
    if (view != null) {
      miniPlayerAlbumArtView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onExpandPlayer();
        }
      });
    }
    target.mNowPlayingSnackbar = Utils.findOptionalViewAsType(source, R.id.np_snackbar, "field 'mNowPlayingSnackbar'", CoordinatorLayout.class);
    // This album art has its own handler, onNowPlayingArtClick, unlike the album_art view above.
    view = source.findViewById(R.id.np_album_art);
    target.mNowPlayingAlbumArt = Utils.castView(view, R.id.np_album_art, "field 'mNowPlayingAlbumArt'", ImageView.class);
    if (view != null) {
      nowPlayingAlbumArtView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onNowPlayingArtClick();
        }
      });
    }
    target.mQueueSection = source.findViewById(R.id.queue_section);
    target.mEmptyNowPlaying = source.findViewById(R.id.empty_now_playing);
    target.mNowPlayingMiniPlayer = source.findViewById(R.id.np_mini_player);
    target.mQueueContent = Utils.findOptionalViewAsType(source, R.id.queue_content, "field 'mQueueContent'", RecyclerView.class);
    target.mRadioSection = source.findViewById(R.id.radio_section);
    target.mToolbarLayout = source.findViewById(R.id.toolbar_layout);
    ((MediaControllerActivity) target).mSnackBar = Utils.findOptionalViewAsType(source, R.id.snackbar, "field 'mSnackBar'", CoordinatorLayout.class);
    view = source.findViewById(R.id.np_downloaded_status_icon);
    target.mNowPlayingDownloadStatus = Utils.castView(view, R.id.np_downloaded_status_icon, "field 'mNowPlayingDownloadStatus'", ImageView.class);
    if (view != null) {
      downloadStatusIconView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openEpisodeDetailsClick();
        }
      });
    }
    target.mMiniPlayerProgress = Utils.findOptionalViewAsType(source, R.id.progress, "field 'mMiniPlayerProgress'", ProgressBar.class);
    target.bottomSheet = source.findViewById(R.id.now_playing_bottom_sheet);
    target.mNowPlayingProgress = Utils.findOptionalViewAsType(source, R.id.np_progress, "field 'mNowPlayingProgress'", SeekBar.class);
    target.mMiniPlayerLoading = Utils.findOptionalViewAsType(source, R.id.loading, "field 'mMiniPlayerLoading'", ProgressBar.class);
    // The views from here on only need click listeners, so no activity field is assigned for them.
    view = source.findViewById(R.id.content_container);
    if (view != null) {
      contentContainerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openEpisodeDetailsClick();
        }
      });
    }
    view = source.findViewById(R.id.np_episode_metadata);
    if (view != null) {
      episodeMetadataView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openEpisodeDetailsClick();
        }
      });
    }
    // skip_forward and np_skip_forward both call onSkipForwardClick; skip_back is the only view
    // bound for skipping backwards.
    view = source.findViewById(R.id.skip_forward);
    if (view != null) {
      skipForwardView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSkipForwardClick();
        }
      });
    }
    view = source.findViewById(R.id.np_skip_forward);
    if (view != null) {
      nowPlayingSkipForwardView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSkipForwardClick();
        }
      });
    }
    view = source.findViewById(R.id.close_now_playing);
    if (view != null) {
      closeNowPlayingView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onExpandPlayer();
        }
      });
    }
    view = source.findViewById(R.id.skip_back);
    if (view != null) {
      skipBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSkipBackClick();
        }
      });
    }
    // np_next and next both call onPlayNextClick.
    view = source.findViewById(R.id.np_next);
    if (view != null) {
      nowPlayingNextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onPlayNextClick();
        }
      });
    }
    // Last lookup; the same null check applies, so a layout with neither next button leaves both
    // listener fields null.
    view = source.findViewById(R.id.next);
    if (view != null) {
      nextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onPlayNextClick();
        }
      });
    }
  }

  /**
   * Releases the bindings in three steps: clears every activity field, removes each attached
   * listener, then drops the target. Without removing the listeners, the views would keep the
   * activity reachable through the anonymous listeners, which capture target.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is cleared here, including those whose lookup returned
    // null.
    target.mNowPlayingEpisodeTitle = null;
    target.mNowPlayingControls = null;
    target.mNowPlayingPlay = null;
    target.mNowPlayingTimeLeft = null;
    target.mMiniPlayer = null;
    target.mNowPlayingToolbar = null;
    target.mNowPlayingPlaybackSpeed = null;
    target.mEmptyNowPlayingLabel = null;
    target.mNowPlayingEpisodeView = null;
    target.mMiniPlayerPlay = null;
    target.mNowPlayingDuration = null;
    target.playContainer = null;
    target.mNowPlayingTimePlayed = null;
    target.mMiniPlayerAlbumArt = null;
    target.mNowPlayingSnackbar = null;
    target.mNowPlayingAlbumArt = null;
    target.mQueueSection = null;
    target.mEmptyNowPlaying = null;
    target.mNowPlayingMiniPlayer = null;
    target.mQueueContent = null;
    target.mRadioSection = null;
    target.mToolbarLayout = null;
    ((MediaControllerActivity) target).mSnackBar = null;
    target.mNowPlayingDownloadStatus = null;
    target.mMiniPlayerProgress = null;
    target.bottomSheet = null;
    target.mNowPlayingProgress = null;
    target.mMiniPlayerLoading = null;

    // The null checks are needed because a view missing from the layout never got a listener
    // field.
    if (episodeTitleView != null) {
      episodeTitleView.setOnClickListener(null);
      episodeTitleView = null;
    }
    if (nowPlayingPlayView != null) {
      nowPlayingPlayView.setOnClickListener(null);
      nowPlayingPlayView = null;
    }
    if (playbackSpeedView != null) {
      playbackSpeedView.setOnClickListener(null);
      playbackSpeedView = null;
    }
    if (miniPlayerPlayView != null) {
      miniPlayerPlayView.setOnClickListener(null);
      miniPlayerPlayView = null;
    }
    if (durationView != null) {
      durationView.setOnClickListener(null);
      durationView = null;
    }
    if (miniPlayerAlbumArtView != null) {
      miniPlayerAlbumArtView.setOnClickListener(null);
      miniPlayerAlbumArtView = null;
    }
    if (nowPlayingAlbumArtView != null) {
      nowPlayingAlbumArtView.setOnClickListener(null);
      nowPlayingAlbumArtView = null;
    }
    if (downloadStatusIconView != null) {
      downloadStatusIconView.setOnClickListener(null);
      downloadStatusIconView = null;
    }
    if (contentContainerView != null) {
      contentContainerView.setOnClickListener(null);
      contentContainerView = null;
    }
    if (episodeMetadataView != null) {
      episodeMetadataView.setOnClickListener(null);
      episodeMetadataView = null;
    }
    if (skipForwardView != null) {
      skipForwardView.setOnClickListener(null);
      skipForwardView = null;
    }
    if (nowPlayingSkipForwardView != null) {
      nowPlayingSkipForwardView.setOnClickListener(null);
      nowPlayingSkipForwardView = null;
    }
    if (closeNowPlayingView != null) {
      closeNowPlayingView.setOnClickListener(null);
      closeNowPlayingView = null;
    }
    if (skipBackView != null) {
      skipBackView.setOnClickListener(null);
      skipBackView = null;
    }
    if (nowPlayingNextView != null) {
      nowPlayingNextView.setOnClickListener(null);
      nowPlayingNextView = null;
    }
    if (nextView != null) {
      nextView.setOnClickListener(null);
      nextView = null;
    }

    // Clearing the target last makes any later unbind call fail at the check above.
    this.target = null;
  }
}
