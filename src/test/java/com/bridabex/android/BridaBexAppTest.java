package com.bridabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.pm.ShortcutManager;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.SyncHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.evernote.android.job.JobManager;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** BridaBexApp.onCreate runs whole on a machine with no network. */
@RunWith(RobolectricTestRunner.class)
public class BridaBexAppTest {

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
}
