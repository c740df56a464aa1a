/*
 * Wires the views of one episode row into an EpisodeHolder and hooks up its two click handlers,
 * then undoes both on unbind. The constructor looks each view up in the source by id and casts it
 * into the holder's fields. It also keeps the album art and menu views, so unbind can later detach
 * their listeners. unbind may run once after construction; a second call throws because target is
 * already null.
 */
package com.bridabex.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class EpisodeItemHolder$EpisodeHolder_ViewBinding<T extends EpisodeItemHolder.EpisodeHolder> implements Unbinder {
  protected T target;

  private View albumArtView;

  private View menuView;

  public EpisodeItemHolder$EpisodeHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.mPublishedAt = Utils.findRequiredViewAsType(source, R.id.published_at, "field 'mPublishedAt'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'mTitle'", TextView.class);
    View view;
    // The album art view is both a field and a click target, so it is looked up once, cast for the
    // field, and remembered for unbind.
    view = Utils.findRequiredView(source, R.id.album_art, "field 'mAlbumArt' and method 'onPodcastArtClick'");
    target.mAlbumArt = Utils.castView(view, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
    albumArtView = view;
    // Debounced, so a rapid double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPodcastArtClick();
      }
    });
    // Optional lookup: the field stays null when the layout has no description id, which is why
    // EpisodeHolder null-checks it.
    target.mDescription = Utils.findOptionalViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mDownloadStatus = Utils.findRequiredViewAsType(source, R.id.downloaded_status_icon, "field 'mDownloadStatus'", ImageView.class);
    target.mDash = Utils.findRequiredViewAsType(source, R.id.dash, "field 'mDash'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu, "method 'onMenuClick'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPublishedAt = null;
    target.mTitle = null;
    target.mAlbumArt = null;
    target.mDescription = null;
    target.mDuration = null;
    target.mDownloadStatus = null;
    target.mDash = null;

    // The anonymous listeners capture target, so clearing them drops the views' references to the
    // holder.
    albumArtView.setOnClickListener(null);
    albumArtView = null;
    menuView.setOnClickListener(null);
    menuView = null;

    this.target = null;
  }
}
