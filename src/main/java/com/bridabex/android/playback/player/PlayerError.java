/*
 * Checked exception carrying a message and a cause, passed to a listener's onError.
 */
package com.bridabex.android.playback.player;

public class PlayerError extends Exception {

    public PlayerError(String message, Throwable e) {
        super(message, e);
    }

}
