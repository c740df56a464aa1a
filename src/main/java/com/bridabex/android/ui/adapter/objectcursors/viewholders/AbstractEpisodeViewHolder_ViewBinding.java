/*
 * Wires an episode row's views into the AbstractEpisodeViewHolder fields and routes their clicks
 * to the holder's handler methods, then undoes both in unbind. Eight views are looked up as
 * required, so the layout must contain them. Play, pause, drag handle, share, menu, outer
 * container, equalizer and description are optional, so one binding serves layouts that omit any
 * of them. Each clickable view that is found is kept in its own field so unbind can detach its
 * listener. Unbind works once only: it clears target first, so a second call throws.
 */
package com.bridabex.android.ui.adapter.objectcursors.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.bridabex.android.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

public class AbstractEpisodeViewHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind, which uses null here to reject a repeated
     * call.
     */
    private AbstractEpisodeViewHolder target;

    /**
     * Each View field records a view that received a click listener so unbind can remove it; for
     * an optional view it stays null when the layout lacks that id.
     */
    private View episodeContainerView;

    private View playView;

    private View pauseView;

    private View dragHandleView;

    private View shareView;

    private View menuView;

    private View outerContainerView;

    public AbstractEpisodeViewHolder_ViewBinding(final AbstractEpisodeViewHolder target, View source) {
        this.target = target;

        View view;
        // Required lookup; the description string names the field in the error raised when the id
        // is absent.
        view = Utils.findRequiredView(source, R.id.content_container, "field 'mEpisodeContainer'");
        target.mEpisodeContainer = Utils.castView(view, R.id.content_container, "field 'mEpisodeContainer'", ViewGroup.class);
        episodeContainerView = view;
        // A debouncing listener sends clicks on the inner container to onItemClicked; the outer
        // container below goes to the same handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClicked();
            }
        });
        target.podcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'podcastArt'", ImageView.class);
        target.mEpisodeTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'mEpisodeTitle'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
        target.mDownloadStatusIcon = Utils.findRequiredViewAsType(source, R.id.downloaded_status_icon, "field 'mDownloadStatusIcon'", ImageView.class);
        target.mSeparator = Utils.findRequiredViewAsType(source, R.id.separator, "field 'mSeparator'", TextView.class);
        target.mPublishedAt = Utils.findRequiredViewAsType(source, R.id.published_at, "field 'mPublishedAt'", TextView.class);
        target.mSmallHearmarkIcon = Utils.findRequiredViewAsType(source, R.id.small_hearmark_icon, "field 'mSmallHearmarkIcon'", ImageView.class);
        // Plain findViewById makes the play button optional: a missing view leaves mPlayIcon null,
        // because castView passes null through.
        view = source.findViewById(R.id.play);
        target.mPlayIcon = Utils.castView(view, R.id.play, "field 'mPlayIcon'", ImageButton.class);
        // A listener is attached and playView recorded only when the view exists, which is what
        // unbind's null check relies on.
        if (view != null) {
            playView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onPlayClick();
                }
            });
        }
        // The pause button follows the same optional pattern as play, with onPauseClick as its
        // handler.
        view = source.findViewById(R.id.pause);
        target.mPauseIcon = Utils.castView(view, R.id.pause, "field 'mPauseIcon'", ImageButton.class);
        if (view != null) {
            pauseView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onPauseClick();
                }
            });
        }
        // The equalizer views are optional and get no listener, so no View field is kept for them.
        target.mEqualizerContainer = Utils.findOptionalViewAsType(source, R.id.equalizer_container, "field 'mEqualizerContainer'", FrameLayout.class);
        target.mEqualizer = Utils.findOptionalViewAsType(source, R.id.equalizer, "field 'mEqualizer'", VuMeterView.class);
        // The drag handle, share and menu buttons each follow the optional pattern, with their own
        // handler.
        view = source.findViewById(R.id.drag_handle);
        target.mDragHandle = Utils.castView(view, R.id.drag_handle, "field 'mDragHandle'", ImageView.class);
        if (view != null) {
            dragHandleView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onDragHandleClick();
                }
            });
        }
        view = source.findViewById(R.id.share);
        target.mShare = Utils.castView(view, R.id.share, "field 'mShare'", ImageButton.class);
        if (view != null) {
            shareView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onShareClick();
                }
            });
        }
        view = source.findViewById(R.id.menu);
        target.mMenu = Utils.castView(view, R.id.menu, "field 'mMenu'", ImageButton.class);
        if (view != null) {
            menuView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onMenuClick();
                }
            });
        }
        // When the outer container is present it also calls onItemClicked, so a tap on either
        // container triggers the same handler.
        view = source.findViewById(R.id.content_container_outer);
        target.mOuterContainer = Utils.castView(view, R.id.content_container_outer, "field 'mOuterContainer'", ViewGroup.class);
        if (view != null) {
            outerContainerView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onItemClicked();
                }
            });
        }
        // The description is optional and gets no listener.
        target.mDescription = Utils.findOptionalViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        AbstractEpisodeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEpisodeContainer = null;
        target.podcastArt = null;
        target.mEpisodeTitle = null;
        target.mDuration = null;
        target.mDownloadStatusIcon = null;
        target.mSeparator = null;
        target.mPublishedAt = null;
        target.mSmallHearmarkIcon = null;
        target.mPlayIcon = null;
        target.mPauseIcon = null;
        target.mEqualizerContainer = null;
        target.mEqualizer = null;
        target.mDragHandle = null;
        target.mShare = null;
        target.mMenu = null;
        target.mOuterContainer = null;
        target.mDescription = null;

        // The inner container was a required lookup, so its record is never null here and needs no
        // check, unlike the optional ones below.
        episodeContainerView.setOnClickListener(null);
        episodeContainerView = null;
        if (playView != null) {
            playView.setOnClickListener(null);
            playView = null;
        }
        if (pauseView != null) {
            pauseView.setOnClickListener(null);
            pauseView = null;
        }
        if (dragHandleView != null) {
            dragHandleView.setOnClickListener(null);
            dragHandleView = null;
        }
        if (shareView != null) {
            shareView.setOnClickListener(null);
            shareView = null;
        }
        if (menuView != null) {
            menuView.setOnClickListener(null);
            menuView = null;
        }
        if (outerContainerView != null) {
            outerContainerView.setOnClickListener(null);
            outerContainerView = null;
        }
    }
}
