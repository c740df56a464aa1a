/*
 * Binds an episode row of the now-playing list. Each of five views is looked up as required,
 * stored in the holder's field, and given a click listener that passes the clicked view to the
 * holder. The title, duration and download icon all call onItemClicked; the album art calls
 * onArtClick and the action icon calls onHandleClick. unbind clears the fields, detaches the
 * listeners and drops the holder.
 */
package com.bridabex.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class NowPlayingSectionAdapter$EpisodeItemHolder_ViewBinding<T extends NowPlayingSectionAdapter.EpisodeItemHolder> implements Unbinder {
  protected T target;

  private View albumArtView;

  private View episodeTitleView;

  private View durationView;

  private View downloadStatusIconView;

  private View actionIconView;

  public NowPlayingSectionAdapter$EpisodeItemHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing and puts the quoted description in its
    // message, so every field below is non-null after construction.
    view = Utils.findRequiredView(source, R.id.np_album_art, "field 'mAlbumArt' and method 'onArtClick'");
    target.mAlbumArt = Utils.castView(view, R.id.np_album_art, "field 'mAlbumArt'", ImageView.class);
    albumArtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onArtClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.np_episode_title, "field 'mEpisodeTitle' and method 'onItemClicked'");
    target.mEpisodeTitle = Utils.castView(view, R.id.np_episode_title, "field 'mEpisodeTitle'", TextView.class);
    episodeTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.np_duration, "field 'mDuration' and method 'onItemClicked'");
    target.mDuration = Utils.castView(view, R.id.np_duration, "field 'mDuration'", TextView.class);
    durationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.np_downloaded_status_icon, "field 'mDownloadStatusIcon' and method 'onItemClicked'");
    target.mDownloadStatusIcon = Utils.castView(view, R.id.np_downloaded_status_icon, "field 'mDownloadStatusIcon'", ImageView.class);
    downloadStatusIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.action, "field 'mActionIcon' and method 'onHandleClick'");
    target.mActionIcon = Utils.castView(view, R.id.action, "field 'mActionIcon'", ImageView.class);
    actionIconView = view;
    // The action icon gets this click listener, and the holder's constructor also gives it a touch
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHandleClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAlbumArt = null;
    target.mEpisodeTitle = null;
    target.mDuration = null;
    target.mDownloadStatusIcon = null;
    target.mActionIcon = null;

    // No null checks are needed here, because the required lookups guarantee every listener field
    // was set.
    albumArtView.setOnClickListener(null);
    albumArtView = null;
    episodeTitleView.setOnClickListener(null);
    episodeTitleView = null;
    durationView.setOnClickListener(null);
    durationView = null;
    downloadStatusIconView.setOnClickListener(null);
    downloadStatusIconView = null;
    actionIconView.setOnClickListener(null);
    actionIconView = null;

    // Dropping the target arms the check above for any further call.
    this.target = null;
  }
}
