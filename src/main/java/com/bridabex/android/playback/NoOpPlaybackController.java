/*
 * PlaybackController built with null metadata and an inert player, so the base constructor's setup
 * runs but nothing plays or loads.
 */
package com.bridabex.android.playback;

import android.content.Context;
import android.net.Uri;

/**
 * Controller backed by a player whose methods all do nothing. It reports position 0, state 0, no
 * skipped silence and speed 1.
 */
public class NoOpPlaybackController extends PlaybackController {
    /**
     * One static player shared by all instances; setEventListener keeps nothing, so this player
     * never calls back into any controller.
     */
    private static final com.bridabex.android.playback.Player noOpListener = new com.bridabex.android.playback.Player() {

        @Override
        public void prepare(Context c, Uri u, long p) { }

        @Override
        public void seekTo(long p) {

        }

        @Override
        public void setReadyListener(PlayerReadyListener l) {
        }

        @Override
        public void setEventListener(PlayerEventListener l) {

        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public void play() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void restoreVolume() {

        }

        @Override
        public void duckVolume() {

        }

        @Override
        public void release() {

        }

        @Override
        public int getPlaybackState() {
            return 0;
        }

        @Override
        public boolean isSkipSilenceEnabled() {
            return false;
        }

        @Override
        public float getSpeed() {
            return 1;
        }

        @Override
        public void updateProgress() {

        }

        @Override
        public void setPlaybackSpeed(float s) { }

        @Override
        public void setPlaybackSpeed(float s, boolean skip) { }

        @Override
        public void setSkipSilence(boolean skip) { }

        @Override
        public void downloadCompleted(long id) { }
    };

    NoOpPlaybackController(Context context) {
        // Null metadata makes setMetadata return at once, so no art is requested; the base
        // constructor still schedules the progress ticker, which reaches the empty updateProgress.
        super(context, null, noOpListener);
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        // The base class only stores the listener, so it is given a buffered position of 516 and
        // state 0 at once; this player never reports events itself.
        super.setProgressListener(listener);
        if (listener != null) {
            listener.onBufferedPosition(this, 516);
            listener.onStateChanged(this, 0);
        }
    }
}
