package com.bridabex.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.ui.main.explore.ExploreFragment;
import com.bridabex.android.ui.main.profile.ProfileFragment;
import com.bridabex.android.ui.onboard.AnalyticsOptInActivity;
import com.google.android.material.tabs.TabLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's routing (J1), the analytics opt-in (J3) and Home's tabs (J4, J5, J15). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private AppPrefHelper prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefHelper.getInstance(app);
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A user who made the opt-in choice on an earlier start. */
    private void returningUser() {
        prefs.setRemoteConfigSyncedOnce();
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
    }

    @Test
    public void startRoutesToHome() throws Exception {
        returningUser();
        Activity screen = StartApp.follow(launcher());
        assertTrue(screen instanceof HomeActivity);
    }

    @Test
    public void firstStartAsksForAnalyticsThenHomeAfterAChoice() throws Exception {
        prefs.setRemoteConfigSyncedOnce();
        Activity screen = StartApp.follow(launcher());
        assertTrue(screen instanceof AnalyticsOptInActivity);

        screen.findViewById(R.id.analytics_no_button).performClick();
        screen = StartApp.follow(null);
        assertTrue(screen instanceof HomeActivity);
        assertTrue(prefs.isOnboardingDone());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_enabled_analytics), true));

        // the next start goes straight to Home
        assertTrue(StartApp.follow(launcher()) instanceof HomeActivity);
    }

    @Test
    public void splashWaitsForRemoteConfig() throws Exception {
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        StartApp.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // the app's remote config fetch ends (offline: its timeout), then the launch routes
        assertTrue(StartApp.follow(null) instanceof HomeActivity);
        assertTrue(prefs.getRemoteConfigSyncedOnce());
    }

    @Test
    public void playEpisodeOpensHomeWithPlayback() throws Exception {
        returningUser();
        Intent play = new Intent("com.bridabex.android.intent.PLAY_EPISODE").setClass(app, MainActivity.class);
        Activity screen = StartApp.follow(play);
        assertTrue(screen instanceof HomeActivity);
        assertTrue(screen.getIntent().hasExtra(app.getString(R.string.open_startplayback)));
        assertTrue(screen.getIntent().hasExtra(app.getString(R.string.open_nowplaying)));
    }

    @Test
    public void folderLinkOfAnUnknownFolderFallsBackToHome() throws Exception {
        returningUser();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.bridabex.podcasts/filters/4242"))
                .setClass(app, MainActivity.class);
        assertTrue(StartApp.follow(view) instanceof HomeActivity);
    }

    @Test
    public void exploreAndProfileTabsOpen() throws Exception {
        returningUser();
        HomeActivity home = (HomeActivity) StartApp.follow(launcher());
        TabLayout tabs = home.findViewById(R.id.tab_layout_bottom_sheet);
        assertEquals(3, tabs.getTabCount());

        tabs.getTabAt(1).select();
        StartApp.idle();
        assertTrue(visible(home, ExploreFragment.class));

        tabs.getTabAt(2).select();
        StartApp.idle();
        assertTrue(visible(home, ProfileFragment.class));
    }

    private static boolean visible(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed() && f.getView() != null && f.getView().isShown()) {
                return true;
            }
        }
        return false;
    }
}
