/*
 * Sends broadcasts straight to the dismissal receiver and reads the stored last-checked time for
 * new episodes through the shared preference helper, so the test depends on the receiver writing
 * that value before the main looper goes idle.
 */
package com.bridabex.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.bridabex.android.helper.AppPrefHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver declared in the manifest records when a new-episode notification is dismissed; other actions change nothing. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDismissedReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The intent names its target class, so only this receiver gets it; idling the main looper
     * then delivers the queued broadcast before the caller reads preferences.
     */
    private void send(String action) {
        context.sendBroadcast(new Intent(action).setClass(context, NotificationDismissedReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dismissalIsRecorded() {
        AppPrefHelper prefs = AppPrefHelper.getInstance(context);
        long before = prefs.getLastCheckedNewEps();
        // An action that only starts with the dismiss action must not count, so the receiver has
        // to match the whole action string.
        send(NotificationIntentReceiver.dismissEpisodeAction + "_OTHER");
        assertEquals(before, prefs.getLastCheckedNewEps());

        // Taken before sending, so a time written during delivery is at least this value.
        long sent = System.currentTimeMillis();
        send(NotificationIntentReceiver.dismissEpisodeAction);
        assertTrue(prefs.getLastCheckedNewEps() >= sent);
    }
}
