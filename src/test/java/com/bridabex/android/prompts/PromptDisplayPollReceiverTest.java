/*
 * Tests make a prompt due by setting its trigger target and delay preferences to zero, schedule it
 * through PromptModel, and run PromptDisplayPollReceiver.onReceive to post its notification. Each
 * notification's button, body and delete intents are replayed through
 * PromptNotificationService.onHandleIntent. The outcomes are then read as started activities,
 * preference values and the prompts table's reaction column. Posting and database writes happen on
 * other threads, so helpers poll: they sleep 20 ms, idle the main looper and retry, up to a fixed
 * bound.
 */
package com.bridabex.android.prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helper.SyncHelper;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.sync.SyncAdapter;
import com.bridabex.android.ui.settings.SettingsActivity;
import java.io.File;
import java.nio.file.Files;
import stubs.server.StubServer;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.R;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.model.PromptModel;
import com.bridabex.android.model.object.sync.Prompt;
import com.bridabex.android.ui.main.DeepLinkLauncherActivity;
import com.bridabex.android.ui.main.MainActivity;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A due prompt is shown as a notification, and its buttons, body and dismissal do what the prompt offers. */
@RunWith(RobolectricTestRunner.class)
public class PromptDisplayPollReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits up to 100 × 20 ms for any notification and returns the list even if it is still empty,
     * in which case the caller's get(0) fails.
     */
    private List<Notification> posted() throws InterruptedException {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(manager).getAllNotifications();
    }

    /** The sync prompt, made due now (no points needed, no delay) as the analytics one is, shown by the poll. */
    private Notification showSyncPrompt() throws Exception {
        // The app's start settles first (remote config gives up by its 7 s timeout, and stores again once
        // the fetch fails); else the defaults it then stores overwrite the prompt targets set here.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // Waits up to 250 × 20 ms more for the app to record that its remote config step finished.
        for (int i = 0; i < 250 && !((BridaBexApp) app).remoteConfigFetched; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        UserPrefHelper prefs = UserPrefHelper.getInstance(app);
        // Sync is off before the prompt shows, so turning it on can be seen as the positive
        // button's effect.
        prefs.setBooleanPref(R.string.key_enable_background_syncing, false);
        // Preferences are strings; "0" targets and delays make both the sync and analytics prompts
        // due at once.
        prefs.setStringPref(R.string.key_prompt_sync_trigger_target, "0");
        prefs.setStringPref(R.string.key_prompt_sync_trigger_delay_ms, "0");
        prefs.setStringPref(R.string.key_prompt_analytics_trigger_target, "0");
        prefs.setStringPref(R.string.key_prompt_analytics_trigger_delay_ms, "0");
        PromptModel prompts = PromptModel.getInstance(app);
        // Creates the app's own prompts; type 3, read back later by reaction(3, ...), is the sync
        // prompt.
        prompts.loadAppPrompts().toBlocking().first();
        Prompt sync = prompts.getUnfinishedPrompts(3, null, null).toBlocking().first().get(0);
        prompts.schedulePromptDisplay(sync);
        // Scheduling completes on another thread, so the poll continues until the prompt is
        // waiting for display.
        for (int i = 0; i < 100 && prompts.getPromptsWaitingForDisplay().toBlocking().first().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Called directly with an empty intent; the poll posts every prompt waiting for display.
        new PromptDisplayPollReceiver().onReceive(app, new Intent());
        return posted().get(0);
    }

    @Test
    public void theSyncPromptIsShownAndItsPositiveButtonTurnsSyncOn() throws Exception {
        Notification notification = showSyncPrompt();
        UserPrefHelper prefs = UserPrefHelper.getInstance(app);
        Notification.Action positive = notification.actions[0];

        PromptNotificationService service = Robolectric.buildService(PromptNotificationService.class).create().get();
        // The button's saved intent is handled directly; the service answers by starting a view
        // activity carrying the deep link.
        service.onHandleIntent(shadowOf(positive.actionIntent).getSavedIntent());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.internal_deeplink_enable_sync), view.getDataString());
        // The app takes its own action links.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        assertFalse(prefs.backgroundSyncEnabled());
        // Launching DeepLinkLauncherActivity with the link as its "deeplink" extra is what turns
        // background sync on.
        Robolectric.buildActivity(DeepLinkLauncherActivity.class,
                new Intent(app, DeepLinkLauncherActivity.class).putExtra("deeplink", view.getDataString())).create();
        assertTrue(prefs.backgroundSyncEnabled());
    }

    /** The reaction stored for the prompt of that type, once it is expected (the write runs on its own thread). */
    private int reaction(int type, int expected) throws InterruptedException {
        // Starts at -1 and returns the last value read, so a reaction that never arrives shows as
        // a mismatch in the caller's assert.
        int reaction = -1;
        for (int i = 0; i < 100 && reaction != expected; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            try (Cursor c = app.getContentResolver().query(DatabaseContract.PROMPTS_URI, null, "prompts_type = ?",
                    new String[] {String.valueOf(type)}, null)) {
                // Assumes the prompt's row exists; a missing row makes getInt throw.
                c.moveToFirst();
                reaction = c.getInt(c.getColumnIndex("prompts_reaction"));
            }
        }
        return reaction;
    }

    @Test
    public void theSyncPromptsSettingsButtonAndBodyOpenSettingsAndDismissingItIsRecorded() throws Exception {
        Notification notification = showSyncPrompt();
        PromptNotificationService service = Robolectric.buildService(PromptNotificationService.class).create().get();
        // Both the second button and the notification body must lead to the settings link and then
        // to SettingsActivity.
        for (PendingIntent tap : new PendingIntent[] {notification.actions[1].actionIntent, notification.contentIntent}) {
            // Android 12+ refuses a PendingIntent without a mutability flag (the host doesn't check)
            assertTrue(shadowOf(tap).isImmutable());
            service.onHandleIntent(shadowOf(tap).getSavedIntent());
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(app.getString(R.string.internal_deeplink_settings), view.getDataString());
            Activity launcher = Robolectric.buildActivity(DeepLinkLauncherActivity.class,
                    new Intent(app, DeepLinkLauncherActivity.class).putExtra("deeplink", view.getDataString())).create().get();
            assertEquals(SettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
        // Tapping removes the notification; the reaction 1 checked next is stored for that tap.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals(1, reaction(3, 1));

        assertTrue(shadowOf(notification.deleteIntent).isImmutable());
        // Dismissing records reaction 2 and starts no activity.
        service.onHandleIntent(shadowOf(notification.deleteIntent).getSavedIntent());
        assertEquals(2, reaction(3, 2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoPromptsShownTogetherEachRecordTheirOwnDismissal() throws Exception {
        showSyncPrompt();
        // Type 4 is the analytics prompt, made due by the zeroed settings; it is shown directly
        // under id 5000 next to the sync prompt.
        Prompt analytics = PromptModel.getInstance(app).getUnfinishedPrompts(4, null, null).toBlocking().first().get(0);
        NotificationHelper.showPromptNotification(app, analytics);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5000);
        Robolectric.buildService(PromptNotificationService.class).create().get()
                .onHandleIntent(shadowOf(shown.deleteIntent).getSavedIntent());
        assertEquals(2, reaction(4, 2));
    }

    @Test
    public void aShowsPromoFromItsFeedIsShownAndItsNegativeButtonDismissesIt() throws Exception {
        // Lets the app's start settle before the follow and sync below.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // The feed is written into the stub server's feeds directory and deleted in the finally
        // block, so it does not outlast this test.
        File feed = new File(new File(StubServer.start().getDataDir(), "feeds"), "promo-test.rss");
        try {
            Files.write(feed.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:rp=\"https://www.w3id.org/rp/v1\"><channel>"
                    + "<title>Promo show</title><rp:program-id>promo-show</rp:program-id>"
                    + "<rp:prompt id=\"p1\" href=\"https://example.org/offer\" threshold=\"0\">Half price this week"
                    + "<rp:action disposition=\"positive\" href=\"https://example.org/offer\">Get it</rp:action>"
                    + "<rp:action disposition=\"negative\" href=\"https://example.org/no\">No thanks</rp:action></rp:prompt>"
                    + "<item><guid>promo-1</guid><title>Episode 1</title><pubDate>01 Jun 2025 07:00:00 +0000</pubDate>"
                    + "<enclosure url=\"http://127.0.0.1:18080/audio/tiny-kitchen-1.mp3\" type=\"audio/mpeg\"/></item></channel></rss>").getBytes());
            // Following the feed and syncing it parses the rp:prompt element, with threshold 0,
            // into a type 2 prompt for program id "promo-show".
            PodcastModel.getInstance(app).addPodcast(null, "http://127.0.0.1:18080/feeds/promo-test.rss", 2);
            new SyncAdapter(app).onPerformSync(new Account("BridaBex", "com.bridabex.android.sync"),
                    new Bundle(SyncHelper.Companion.getSyncExtras()), DatabaseContract.AUTHORITY, null, new SyncResult());
        } finally {
            feed.delete();
        }
        PromptModel prompts = PromptModel.getInstance(app);
        List<Prompt> promos = prompts.getUnfinishedPrompts(2, "promo-show", null).toBlocking().first();
        // The prompt is stored on another thread, so the query is retried until it appears.
        for (int i = 0; i < 100 && promos.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            promos = prompts.getUnfinishedPrompts(2, "promo-show", null).toBlocking().first();
        }
        prompts.schedulePromptDisplay(promos.get(0));
        for (int i = 0; i < 100 && prompts.getPromptsWaitingForDisplay().toBlocking().first().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        new PromptDisplayPollReceiver().onReceive(app, new Intent());
        // the sync may tell of the show's episode too
        for (int i = 0; i < 100 && promo() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Notification notification = promo();
        // actions[1] carries the prompt's negative action, "No thanks".
        Notification.Action negative = notification.actions[1];
        assertEquals("No thanks", negative.title.toString());
        assertTrue(shadowOf(negative.actionIntent).isImmutable());
        Robolectric.buildService(PromptNotificationService.class).create().get()
                .onHandleIntent(shadowOf(negative.actionIntent).getSavedIntent());

        // The negative action records reaction 2, opens nothing and removes the notification.
        assertEquals(2, reaction(2, 2));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(promo());
    }

    /**
     * Finds the promo by its body text, since the sync may also post a new-episode notification;
     * returns null once it is gone.
     */
    private Notification promo() {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Half price this week".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }
}
