/*
 * Binds the episode-details dialog's views to EpisodeDetailsDialogFragment fields and its buttons
 * to the fragment's click handlers, then clears both in unbind. Every lookup here is required, so
 * construction fails on any missing id, naming the field or method given in the description
 * string. Nine views get a debouncing listener; seven of them also fill a field, while close and
 * menu are looked up only for their listener. Each of those nine views is recorded so unbind can
 * detach it. Unbind throws if target was already cleared.
 */
package com.bridabex.android.ui.dialogs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.button.MaterialButton;
import com.bridabex.android.R;

public final class EpisodeDetailsDialogFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null here to reject a second call.
     */
    private EpisodeDetailsDialogFragment target;

    /**
     * Records of the nine views that get listeners; all of them are set in the constructor because
     * every lookup is required, so unbind clears them without null checks.
     */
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
        // Bound as a plain View with no cast, so any view type carrying this id is accepted.
        target.mHeader = Utils.findRequiredView(source, R.id.header, "field 'mHeader'");
        target.mBackgroundArt = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundArt'", ImageView.class);
        // The description names both the field and the handler, so an error for a missing id
        // reports everything that depended on it.
        view = Utils.findRequiredView(source, R.id.album_art, "field 'mAlbumArt' and method 'onAlbumArtClick'");
        // castView checks that the found view is an ImageView and fails with the field name
        // otherwise.
        target.mAlbumArt = Utils.castView(view, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
        albumArtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumArtClick();
            }
        });
        target.mFeedTitle = Utils.findRequiredViewAsType(source, R.id.podcast_title, "field 'mFeedTitle'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'mTitle'", TextView.class);
        target.mPublishedAt = Utils.findRequiredViewAsType(source, R.id.published_at, "field 'mPublishedAt'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
        target.mDownloadStatus = Utils.findRequiredViewAsType(source, R.id.downloaded_status_icon, "field 'mDownloadStatus'", ImageView.class);
        // Play, queue-first, queue-last and queued are MaterialButtons, each with its own handler.
        view = Utils.findRequiredView(source, R.id.play, "field 'mPlay' and method 'onPlayClick'");
        target.mPlay = Utils.castView(view, R.id.play, "field 'mPlay'", MaterialButton.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.queue_first, "field 'mQueueFirst' and method 'OnQueueFirstClick'");
        target.mQueueFirst = Utils.castView(view, R.id.queue_first, "field 'mQueueFirst'", MaterialButton.class);
        queueFirstView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The handler name begins with a capital O, as OnQueueFirstClick, unlike the other
                // handlers.
                target.OnQueueFirstClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.queue_last, "field 'mQueueLast' and method 'onQueueClick'");
        target.mQueueLast = Utils.castView(view, R.id.queue_last, "field 'mQueueLast'", MaterialButton.class);
        queueLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQueueClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.queued, "field 'mQueued' and method 'onQueuedClicked'");
        target.mQueued = Utils.castView(view, R.id.queued, "field 'mQueued'", MaterialButton.class);
        queuedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQueuedClicked();
            }
        });
        // mOddLine is also bound as a plain View, like mHeader.
        target.mOddLine = Utils.findRequiredView(source, R.id.oddViewLine, "field 'mOddLine'");
        target.mNumberOfHearmarks = Utils.findRequiredViewAsType(source, R.id.numberOfHearmarks, "field 'mNumberOfHearmarks'", TextView.class);
        view = Utils.findRequiredView(source, R.id.hearmarkSection, "field 'mHearmarkSection' and method 'openHearmarksActivity'");
        // The hearmark section is a RelativeLayout, bound as a field and clickable as a whole.
        target.mHearmarkSection = Utils.castView(view, R.id.hearmarkSection, "field 'mHearmarkSection'", RelativeLayout.class);
        hearmarkSectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openHearmarksActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.promo_container, "field 'mPromoContainer' and method 'onPromoClick'");
        target.mPromoContainer = Utils.castView(view, R.id.promo_container, "field 'mPromoContainer'", FrameLayout.class);
        promoContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPromoClick();
            }
        });
        // The promo text, syncing progress bar, content layout and description are bound without
        // listeners.
        target.mPromoMessage = Utils.findRequiredViewAsType(source, R.id.promo_text, "field 'mPromoMessage'", TextView.class);
        target.mSyncingEpisode = Utils.findRequiredViewAsType(source, R.id.syncing, "field 'mSyncingEpisode'", ProgressBar.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", LinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        // Close has no field on the fragment; the view is kept only in closeView so its listener
        // can be removed later.
        view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu, "method 'onMenuClick'");
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // onMenuClick is the only handler here that receives the clicked view v.
                target.onMenuClick(v);
            }
        });
    }

    @Override
    public void unbind() {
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
