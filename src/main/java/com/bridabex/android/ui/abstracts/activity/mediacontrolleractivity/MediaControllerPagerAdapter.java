/*
 * Builds a three-page pager of player fragments, with the queue at position 0, the controls at 1
 * and the episode at 2, and relays media-session updates to them. The constructor fills the three
 * fragment fields and loads the page titles from string resources. Each time the pager
 * instantiates a page, instantiateItem overwrites the matching field with the fragment the
 * FragmentManager actually holds. Later calls to updatePlaybackState, updateMetadata and
 * refreshQueue therefore reach the pages on screen, and they skip any fragment that is not
 * currently added.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bridabex.android.R;

public class MediaControllerPagerAdapter extends FragmentPagerAdapter {
    private String queueTitle;
    private String playerTitle;
    private String episodeTitle;

    /**
     * These are the fragments that update calls are forwarded to; they start as fresh instances
     * from the constructor and are replaced in instantiateItem once the pager creates or restores
     * the page.
     */
    private PlayerQueueFragment queueFragment;
    private PlayerControlsFragment controlsFragment;
    private PlayerEpisodeFragment episodeFragment;

    public MediaControllerPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.queueFragment = PlayerQueueFragment.newInstance();
        this.controlsFragment = PlayerControlsFragment.newInstance();
        this.episodeFragment = PlayerEpisodeFragment.newInstance();
        queueTitle = context.getString(R.string.queue_fragment);
        playerTitle = context.getString(R.string.player_fragment);
        episodeTitle = context.getString(R.string.episode_fragment);
    }

    @Override
    public int getCount() {
        // The fixed count matches the three cases in getItem, getPageTitle and instantiateItem; an
        // extra position would fall into their default branches and map to the episode page.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = PlayerQueueFragment.newInstance();
                break;
            case 1:
                fragment = PlayerControlsFragment.newInstance();
                break;
            // Any position other than 0 or 1, for example 2, yields the episode page.
            default:
                fragment = PlayerEpisodeFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = queueTitle;
                break;
            case 1:
                title = playerTitle;
                break;
            // Same mapping as getItem: position 2, or any position other than 0 and 1, gets the
            // episode title.
            default:
                title = episodeTitle;
                break;
        }
        return title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Super returns either the fragment already attached for this position or a new one from
        // getItem; storing it keeps each field on the fragment the pager shows, not on an instance
        // that was never added.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The casts rely on getItem producing the matching fragment type at each position.
        switch (position) {
            case 0:
                queueFragment = (PlayerQueueFragment) fragment;
                break;
            case 1:
                controlsFragment = (PlayerControlsFragment) fragment;
                break;
            default:
                episodeFragment = (PlayerEpisodeFragment) fragment;
                break;
        }
        return fragment;
    }

    /**
     * Each fragment is called only when its reference is non-null, isAdded() is true and isDetached() is false.
     * updateMetadata and refreshQueue use the same gate.
     */
    public void updatePlaybackState(PlaybackStateCompat state) {
        if (queueFragment != null && queueFragment.isAdded() && !queueFragment.isDetached()) {
            queueFragment.getMediaControllerCallback().onPlaybackStateChanged(state);
        }
        if (controlsFragment != null && controlsFragment.isAdded() && !controlsFragment.isDetached()) {
            controlsFragment.getMediaControllerCallback().onPlaybackStateChanged(state);
        }
        if (episodeFragment != null && episodeFragment.isAdded() && !episodeFragment.isDetached()) {
            episodeFragment.getMediaControllerCallback().onPlaybackStateChanged(state);
        }
    }

    /**
     * Forwards the metadata to the queue, controls and episode fragments in that order, each
     * through its own media-controller callback.
     */
    public void updateMetadata(MediaMetadataCompat metadata) {
        if (queueFragment != null && queueFragment.isAdded() && !queueFragment.isDetached()) {
            queueFragment.getMediaControllerCallback().onMetadataChanged(metadata);
        }
        if (controlsFragment != null && controlsFragment.isAdded() && !controlsFragment.isDetached()) {
            controlsFragment.getMediaControllerCallback().onMetadataChanged(metadata);
        }
        if (episodeFragment != null && episodeFragment.isAdded() && !episodeFragment.isDetached()) {
            episodeFragment.getMediaControllerCallback().onMetadataChanged(metadata);
        }
    }

    /**
     * Only the queue fragment is asked to clear its view cache; the controls and episode fragments
     * are left alone.
     */
    public void refreshQueue() {
        if (queueFragment != null && queueFragment.isAdded() && !queueFragment.isDetached()) {
            queueFragment.clearViewCache();
        }
    }
}
