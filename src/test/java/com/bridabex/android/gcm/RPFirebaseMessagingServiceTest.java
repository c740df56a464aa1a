/*
 * Checks that the messaging service turns an incoming data message into a system notification only
 * when its type is the URL type. Each test builds and creates a fresh service under Robolectric
 * and feeds it a message from the shared builder. It then reads what the shadow
 * NotificationManager recorded.
 */
package com.bridabex.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RPFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a data-only message with the fields the service reads. Only the type and the URL vary
     * between tests; the title, text and action label stay fixed.
     */
    private RemoteMessage message(String type, String url) {
        return new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("type", type).addData("title", "New").addData("message", "Have a look")
                .addData("url", url).addData("action", "Open").build();
    }

    @Test
    public void aUrlMessagePostsANotificationThatOpensTheUrl() {
        RPFirebaseMessagingService service = Robolectric.buildService(RPFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("url_messages", "http://127.0.0.1:18080/librarian"));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel_rp_offers", notification.getChannelId());
        // The shadow of the content PendingIntent exposes the Intent it wraps, so the test can
        // check what the notification opens without firing it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:18080/librarian", opened.getDataString());
    }

    @Test
    public void otherMessagesPostNothing() {
        RPFirebaseMessagingService service = Robolectric.buildService(RPFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("other", "http://127.0.0.1:18080/librarian"));
        // A type other than the URL type must leave the list empty; posting a different
        // notification would also fail here.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
