/*
 * Extends MediaSessionCompat so that setQueue, on Lollipop and later, also converts the queue to
 * framework QueueItems, sets it directly on the underlying framework MediaSession, and then sends
 * a custom QUEUE_CHANGED session event.
 */
package com.bridabex.android.playback.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaSessionWithQueue extends MediaSessionCompat {
    public MediaSessionWithQueue(Context context, String anotherString, ComponentName componentName, PendingIntent pendingIntent) {
        super(context, anotherString, componentName, pendingIntent);
    }

    @Override
    public void setQueue (List<QueueItem> queue) {
        super.setQueue(queue);

        int sdk = android.os.Build.VERSION.SDK_INT;

        // Also push the queue straight to the framework session and tell controllers it changed.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            Object sessionObj = getMediaSession();
            // Without a framework MediaSession the method returns with only the compat queue set,
            // and no event is sent.
            if (sessionObj == null || !(sessionObj instanceof MediaSession)) return;

            MediaSession mediaSessionObj = (MediaSession)sessionObj;
            List<MediaSession.QueueItem> mediaSessionQueue;

            // A null or empty queue becomes an empty list, so the framework session never receives
            // null.
            if (queue == null || queue.size() == 0) {
                mediaSessionQueue = Collections.emptyList();
            } else {
                int size = queue.size();
                mediaSessionQueue = new ArrayList<>(size);
                for(int i=0; i<size; i++) {
                    MediaSessionCompat.QueueItem item = queue.get(i);
                    // Each item's getQueueItem() result must be a framework QueueItem; any other object
                    // throws ClassCastException here.
                    mediaSessionQueue.add((MediaSession.QueueItem)item.getQueueItem());
                }
            }

            mediaSessionObj.setQueue(mediaSessionQueue);
            // Sent after setQueue with null extras, so a controller that reacts to the event
            // already sees the new queue.
            mediaSessionObj.sendSessionEvent("com.bridabex.QUEUE_CHANGED", null);
        }
    }
}
