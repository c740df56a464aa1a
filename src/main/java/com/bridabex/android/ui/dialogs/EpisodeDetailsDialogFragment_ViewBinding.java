package com.bridabex.android.ui.dialogs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.c.c;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.button.MaterialButton;
import com.bridabex.android.R;

/**
 * Binds the episode details dialog views and nine click handlers. Each view that has a handler is
 * kept so unbind can detach it.
 */
public final class EpisodeDetailsDialogFragment_ViewBinding implements Unbinder {
    private EpisodeDetailsDialogFragment target;

    private View albumArtView;

    private View menuView;

    private View playView;

    private View queueFirstView;

    private View hearmarkSectionView;

    private View queueLastView;

    private View promoContainerView;

    private View closeView;

    private View queuedView;

    public EpisodeDetailsDialogFragment_ViewBinding(final EpisodeDetailsDialogFragment target, View source) {
        this.target = target;

        View view;
        target.mHeader = c.a(source, R.id.header, "field 'mHeader'");
        target.mBackgroundArt = c.c(source, R.id.background_image, "field 'mBackgroundArt'", ImageView.class);
        // The message names both the field and the handler for this view. The same view is stored
        // in the field and receives the listener.
        view = c.a(source, R.id.album_art, "field 'mAlbumArt' and method 'onAlbumArtClick'");
        target.mAlbumArt = c.a(view, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
        albumArtView = view;
        // Debounced clicks keep a quick double tap from running the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumArtClick();
            }
        });
        target.mFeedTitle = c.c(source, R.id.podcast_title, "field 'mFeedTitle'", TextView.class);
        target.mTitle = c.c(source, R.id.episode_title, "field 'mTitle'", TextView.class);
        target.mPublishedAt = c.c(source, R.id.published_at, "field 'mPublishedAt'", TextView.class);
        target.mDuration = c.c(source, R.id.duration, "field 'mDuration'", TextView.class);
        target.mDownloadStatus = c.c(source, R.id.downloaded_status_icon, "field 'mDownloadStatus'", ImageView.class);
        view = c.a(source, R.id.play, "field 'mPlay' and method 'onPlayClick'");
        target.mPlay = c.a(view, R.id.play, "field 'mPlay'", MaterialButton.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayClick();
            }
        });
        // The handler here is OnQueueFirstClick with a capital O, unlike the other handlers, and
        // must match that name on the dialog.
        view = c.a(source, R.id.queue_first, "field 'mQueueFirst' and method 'OnQueueFirstClick'");
        target.mQueueFirst = c.a(view, R.id.queue_first, "field 'mQueueFirst'", MaterialButton.class);
        queueFirstView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnQueueFirstClick();
            }
        });
        view = c.a(source, R.id.queue_last, "field 'mQueueLast' and method 'onQueueClick'");
        target.mQueueLast = c.a(view, R.id.queue_last, "field 'mQueueLast'", MaterialButton.class);
        queueLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQueueClick();
            }
        });
        // mQueued and the two queue buttons are separate views, each with its own handler.
        view = c.a(source, R.id.queued, "field 'mQueued' and method 'onQueuedClicked'");
        target.mQueued = c.a(view, R.id.queued, "field 'mQueued'", MaterialButton.class);
        queuedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQueuedClicked();
            }
        });
        target.mOddLine = c.a(source, R.id.oddViewLine, "field 'mOddLine'");
        target.mNumberOfHearmarks = c.c(source, R.id.numberOfHearmarks, "field 'mNumberOfHearmarks'", TextView.class);
        view = c.a(source, R.id.hearmarkSection, "field 'mHearmarkSection' and method 'openHearmarksActivity'");
        target.mHearmarkSection = c.a(view, R.id.hearmarkSection, "field 'mHearmarkSection'", RelativeLayout.class);
        hearmarkSectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openHearmarksActivity();
            }
        });
        view = c.a(source, R.id.promo_container, "field 'mPromoContainer' and method 'onPromoClick'");
        target.mPromoContainer = c.a(view, R.id.promo_container, "field 'mPromoContainer'", FrameLayout.class);
        promoContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPromoClick();
            }
        });
        target.mPromoMessage = c.c(source, R.id.promo_text, "field 'mPromoMessage'", TextView.class);
        target.mSyncingEpisode = c.c(source, R.id.syncing, "field 'mSyncingEpisode'", ProgressBar.class);
        target.mContent = c.c(source, R.id.content, "field 'mContent'", LinearLayout.class);
        target.mDescription = c.c(source, R.id.description, "field 'mDescription'", TextView.class);
        // Close and menu get only a listener. The dialog has no field for them, so unbind only
        // detaches their listeners.
        view = c.a(source, R.id.close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        // onMenuClick receives the clicked view, while the other handlers take no argument.
        view = c.a(source, R.id.menu, "method 'onMenuClick'");
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMenuClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second call throw IllegalStateException.
        EpisodeDetailsDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeader = null;
        target.mBackgroundArt = null;
        target.mAlbumArt = null;
        target.mFeedTitle = null;
        target.mTitle = null;
        target.mPublishedAt = null;
        target.mDuration = null;
        target.mDownloadStatus = null;
        target.mPlay = null;
        target.mQueueFirst = null;
        target.mQueueLast = null;
        target.mQueued = null;
        target.mOddLine = null;
        target.mNumberOfHearmarks = null;
        target.mHearmarkSection = null;
        target.mPromoContainer = null;
        target.mPromoMessage = null;
        target.mSyncingEpisode = null;
        target.mContent = null;
        target.mDescription = null;

        // All nine listener views are detached without null checks, so the constructor must have
        // set each one.
        albumArtView.setOnClickListener(null);
        albumArtView = null;
        playView.setOnClickListener(null);
        playView = null;
        queueFirstView.setOnClickListener(null);
        queueFirstView = null;
        queueLastView.setOnClickListener(null);
        queueLastView = null;
        queuedView.setOnClickListener(null);
        queuedView = null;
        hearmarkSectionView.setOnClickListener(null);
        hearmarkSectionView = null;
        promoContainerView.setOnClickListener(null);
        promoContainerView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        menuView.setOnClickListener(null);
        menuView = null;
    }
}
