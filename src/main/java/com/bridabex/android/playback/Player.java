/*
 * Contract between a playback engine and PlaybackController: commands go in through the methods,
 * and results come back through the two listener interfaces, apart from the position, state, speed
 * and skip-silence getters.
 */
package com.bridabex.android.playback;

import android.content.Context;
import android.net.Uri;

import com.bridabex.android.playback.player.PlayerError;

public interface Player {
    void play();
    void prepare(final Context context, final Uri uri, final long episodeId);
    void setReadyListener(PlayerReadyListener listener);
    void setEventListener(PlayerEventListener listener);
    void seekTo(long timestamp);
    void updateProgress();
    long getPosition();
    void release();
    int getPlaybackState();
    boolean isSkipSilenceEnabled();
    float getSpeed();
    void pause();
    void restoreVolume();
    void duckVolume();
    void setPlaybackSpeed(float speed);
    void setPlaybackSpeed(float speed, boolean skipSilence);
    void setSkipSilence(boolean skipSilence);
    void downloadCompleted(long downloadId);

    /**
     * Reports only the end of a track, apart from PlayerEventListener.
     */
    interface PlayerReadyListener {
        void onTrackEnded(Player source);
    }

    /**
     * PlaybackController implements this and compares source with its current player before
     * forwarding state, buffer, seek and progress events.
     */
    interface PlayerEventListener {
        void onStateChanged(Player source, int state);
        void onBufferedPosition(Player source, long position);
        void onProgress(Player source, long position, long maxValue);
        void onError(Player source, PlayerError error);
        void onChapters(Player source, String chapters);
        void onSeekable(Player source, long maxValue);
        void onDurationChanged(Player source, long duration);
    }
}
