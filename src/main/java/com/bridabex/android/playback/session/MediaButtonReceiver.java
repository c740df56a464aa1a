package com.bridabex.android.playback.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.bridabex.android.playback.PlaybackService;

/**
 * Forwards media button events to the playback service, but only while the
 * service is already running.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        // peekService never starts the service, so button presses while it is stopped are dropped.
        if(peekService(context, serviceIntent) != null) {
            // A fresh intent carries only the key event; other extras of the broadcast are not
            // forwarded.
            context.startService(new Intent(context, PlaybackService.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, (Parcelable) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)));
        }
    }
}
