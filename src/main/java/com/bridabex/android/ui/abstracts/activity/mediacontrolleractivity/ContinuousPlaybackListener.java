/*
 * Bridges a feed sync back to the activity by calling onStartContinuousPlaybackEvent again with
 * the stored feed-url event as soon as the sync reports that it has started. Cancellation and
 * completion callbacks are ignored.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import com.bridabex.android.event.FeedUrlHolder;
import com.bridabex.android.sync.FeedSyncListener;

class ContinuousPlaybackListener implements FeedSyncListener {
    final MediaControllerActivity activity;
    final FeedUrlHolder event;

    ContinuousPlaybackListener(MediaControllerActivity activity, FeedUrlHolder event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onSyncCancelled() {

    }

    @Override
    public void onSyncFinished(long podcastId) {

    }

    @Override
    public void onSyncStarted() {
        activity.onStartContinuousPlaybackEvent(event);
    }
}
