/*
 * Connects a playlist episode row's views to a ReferenceHolder. The constructor looks up each view
 * by id, stores the ones the holder needs in its fields, and installs click listeners that forward
 * to the holder's handlers. Every view that gets a listener is also kept in this object's own
 * fields so that unbind can detach it later. unbind may run once: it nulls the holder's view
 * fields and removes every listener installed here.
 */
package com.bridabex.android.ui.playlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class PlaylistEpisodesAdapter$ReferenceHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private PlaylistEpisodesAdapter.ReferenceHolder target;

  /**
   * This field and the View fields below are kept only so unbind can remove the click listeners
   * attached in the constructor.
   */
  private View referenceArtView;

  private View podcastArtView;

  private View podcastTitleView;

  private View menuView;

  private View playNowView;

  private View playLaterView;

  public PlaylistEpisodesAdapter$ReferenceHolder_ViewBinding(
      final PlaylistEpisodesAdapter.ReferenceHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the layout has no view with this id,
    // so every id bound here must exist in the row layout.
    view = Utils.findRequiredView(source, R.id.reference_art, "field 'mReferenceArt' and method 'onReferenceArtClick'");
    target.mReferenceArt = Utils.castView(view, R.id.reference_art, "field 'mReferenceArt'", ImageView.class);
    referenceArtView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one has been
    // handled, so a double tap does not fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReferenceArtClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.podcast_art, "field 'mPodcastArt' and method 'onPodcastArtClick'");
    target.mPodcastArt = Utils.castView(view, R.id.podcast_art, "field 'mPodcastArt'", ImageView.class);
    podcastArtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPodcastArtClick();
      }
    });
    // The podcast title reuses onPodcastArtClick, so tapping the title or the podcast art opens
    // the same podcast.
    view = Utils.findRequiredView(source, R.id.podcast_title, "field 'mPodcastTitle' and method 'onPodcastArtClick'");
    target.mPodcastTitle = Utils.castView(view, R.id.podcast_title, "field 'mPodcastTitle'", TextView.class);
    podcastTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPodcastArtClick();
      }
    });
    // These views get no listener, so they are only stored on the holder and are not kept here.
    target.mEpisodeTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'mEpisodeTitle'", TextView.class);
    target.mPitch = Utils.findRequiredViewAsType(source, R.id.why_you_should_listen, "field 'mPitch'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mDash = Utils.findRequiredViewAsType(source, R.id.dash, "field 'mDash'", TextView.class);
    target.mPublishedAt = Utils.findRequiredViewAsType(source, R.id.published_at, "field 'mPublishedAt'", TextView.class);
    target.mDownloadStatus = Utils.findRequiredViewAsType(source, R.id.downloaded_status_icon, "field 'mDownloadStatus'", ImageView.class);
    target.mTags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'mTags'", TextView.class);
    // The menu and play buttons are not stored on the holder; only their listeners are wired, and
    // each passes the clicked view so the handler can tell play now from play later.
    view = Utils.findRequiredView(source, R.id.menu, "method 'onMenuClick'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_now, "method 'onPlayItemClick'");
    playNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_later, "method 'onPlayItemClick'");
    playLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayItemClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistEpisodesAdapter.ReferenceHolder target = this.target;
    // A second unbind fails here rather than calling into the view fields already cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReferenceArt = null;
    target.mPodcastArt = null;
    target.mPodcastTitle = null;
    target.mEpisodeTitle = null;
    target.mPitch = null;
    target.mDescription = null;
    target.mDuration = null;
    target.mDash = null;
    target.mPublishedAt = null;
    target.mDownloadStatus = null;
    target.mTags = null;

    // Listeners are removed as well as references dropped, so the anonymous listeners, which
    // capture the holder, no longer keep it reachable from the views.
    referenceArtView.setOnClickListener(null);
    referenceArtView = null;
    podcastArtView.setOnClickListener(null);
    podcastArtView = null;
    podcastTitleView.setOnClickListener(null);
    podcastTitleView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    playNowView.setOnClickListener(null);
    playNowView = null;
    playLaterView.setOnClickListener(null);
    playLaterView = null;
  }
}
