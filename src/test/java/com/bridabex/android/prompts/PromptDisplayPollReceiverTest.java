package com.bridabex.android.prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.bridabex.android.R;
import com.bridabex.android.helper.UserPrefHelper;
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

/** A due prompt is shown as a notification, and its positive button does what the prompt offers. */
@RunWith(RobolectricTestRunner.class)
public class PromptDisplayPollReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> posted() throws InterruptedException {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void theSyncPromptIsShownAndItsPositiveButtonTurnsSyncOn() throws Exception {
        // The app's start settles first (remote config gives up by its 7 s timeout); else the
        // defaults it then stores overwrite the prompt targets set here.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        UserPrefHelper prefs = UserPrefHelper.getInstance(app);
        prefs.setBooleanPref(R.string.key_enable_background_syncing, false);
        // Due now: no points needed, no delay.
        prefs.setStringPref(R.string.key_prompt_sync_trigger_target, "0");
        prefs.setStringPref(R.string.key_prompt_sync_trigger_delay_ms, "0");
        PromptModel prompts = PromptModel.getInstance(app);
        prompts.loadAppPrompts().toBlocking().first();
        Prompt sync = prompts.getUnfinishedPrompts(3, null, null).toBlocking().first().get(0);
        prompts.schedulePromptDisplay(sync);
        for (int i = 0; i < 100 && prompts.getPromptsWaitingForDisplay().toBlocking().first().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        new PromptDisplayPollReceiver().onReceive(app, new Intent());
        Notification notification = posted().get(0);
        Notification.Action positive = notification.actions[0];

        PromptNotificationService service = Robolectric.buildService(PromptNotificationService.class).create().get();
        service.onHandleIntent(shadowOf(positive.actionIntent).getSavedIntent());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.internal_deeplink_enable_sync), view.getDataString());
        // The app takes its own action links.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        assertFalse(prefs.backgroundSyncEnabled());
        Robolectric.buildActivity(DeepLinkLauncherActivity.class,
                new Intent(app, DeepLinkLauncherActivity.class).putExtra("deeplink", view.getDataString())).create();
        assertTrue(prefs.backgroundSyncEnabled());
    }
}
