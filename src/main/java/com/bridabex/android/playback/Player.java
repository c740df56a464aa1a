package com.bridabex.android.playback;

import android.content.Context;
import android.net.Uri;

import com.bridabex.android.playback.player.PlayerError;

/**
 * Playback engine driven by PlaybackController, which treats positions and durations as
 * milliseconds.
 */
public interface Player {
    void play();
    void prepare(final Context context, final Uri uri, final long position);
    void setReadyListener(PlayerReadyListener listener);
    void setEventListener(PlayerEventListener listener);
    void setVolume(float value);
    void fadeVolume(float finalVolume, boolean softTransition);
    void seekTo(long timestamp);
    void updateProgress();
    void setPlayWhenReady(boolean value);
    void setStartPosition(long value);
    long getPosition();
    void release();
    int getPlaybackState();
    boolean isPlaying();
    float getSpeed();
    void pause();
    void stop();
    void suspend();

    interface PlayerReadyListener {
        void onReady(Player source);
    }

    /**
     * Each event carries its source, so a receiver can ignore a player it no longer uses.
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
