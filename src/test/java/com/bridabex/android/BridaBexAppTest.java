package com.bridabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.SyncHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.evernote.android.job.JobManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** BridaBexApp.onCreate runs whole on a machine with no network. */
@RunWith(RobolectricTestRunner.class)
public class BridaBexAppTest {

    /** JobManager is a process singleton; each test's application makes its own. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
    }

    @Test
    public void onCreateStartsEveryService() {
        BridaBexApp app = (BridaBexApp) RuntimeEnvironment.getApplication();

        List<?> creators = ReflectionHelpers.getField(ReflectionHelpers.getField(JobManager.instance(), "mJobCreatorHolder"), "mJobCreators");
        assertEquals(4, creators.size());

        Account account = new Account(SyncHelper.Companion.getAccountName(), app.getString(R.string.account_type));
        assertFalse(ContentResolver.getPeriodicSyncs(account, SyncHelper.Companion.getSyncAuthority()).isEmpty());

        assertEquals(4, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());

        // With no network the fetch fails or never answers; by its 7 s timeout the app has gone on with the defaults.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(AppPrefHelper.getInstance(app).getRemoteConfigSyncedOnce());
        // The remote config defaults reached the settings.
        assertEquals(app.getString(R.string.fbrc_default_prompt_follow_action_execute),
                UserPrefHelper.getInstance(app).getRemoteConfigStringPref(R.string.key_prompt_follow_action_execute));

        // The media browser the activities connect through (to the PlaybackService) is made.
        assertNotNull(ReflectionHelpers.getField(app, "mediaBrowser"));
    }

    @Test
    public void aFetchAnsweringAfterTheTimeoutLoadsTheConfigOnce() {
        BridaBexApp app = (BridaBexApp) RuntimeEnvironment.getApplication();
        int[] loaded = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0]++;
            }
        }, new IntentFilter("com.bridabex.android.REMOTE_CONFIG_LOADED"));

        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // the fetch fails late, after the app has gone on with the defaults
        ReflectionHelpers.<OnCompleteListener<Void>>getField(app, "fetchListener")
                .onComplete(Tasks.forException(new Exception("offline")));
        ShadowLooper.idleMainLooper();

        assertEquals(1, loaded[0]);
    }
}
