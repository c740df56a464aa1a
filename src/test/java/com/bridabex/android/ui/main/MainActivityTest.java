/*
 * Starts the app from the launcher intent or from deep links and follows the chain of started
 * activities to the screen where it ends. Preference flags decide where it goes: whether the
 * remote config has been fetched once, how many times the app has launched, and whether onboarding
 * is done. Other tests check what Home does at start: tabs, the what's-new dialog, beta codes,
 * dark mode and the import card. Activity and fragment classes are matched by simple name only,
 * and fragments and views are found by walking the fragment manager or the view tree.
 */
package com.bridabex.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.session.MediaController;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.helper.AppPrefHelper;
import com.google.android.material.tabs.TabLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTransportControls;
import stubs.server.StubServer;

/** The launcher's routing, the analytics opt-in and Home's tabs. */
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
        // The package manager's launch intent starts whatever activity the manifest marks as the
        // launcher.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A user who made the opt-in choice on an earlier start. */
    private void returningUser() {
        prefs.setRemoteConfigSyncedOnce();
        // A count of 1 together with the other two flags puts the app past every first-start
        // screen.
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
    }

    @Test
    public void startRoutesToHome() throws Exception {
        returningUser();
        Activity screen = StartApp.follow(launcher());
        assertEquals("HomeActivity", name(screen));
    }

    @Test
    public void firstStartAsksForAnalyticsThenHomeAfterAChoice() throws Exception {
        // Only the remote config flag is set, so onboarding is still pending and the opt-in screen
        // comes first.
        prefs.setRemoteConfigSyncedOnce();
        Activity screen = StartApp.follow(launcher());
        assertEquals("AnalyticsOptInActivity", name(screen));

        screen.findViewById(R.id.button_negative).performClick();
        // Passing null carries on from the activity the previous screen started.
        screen = StartApp.follow(null);
        assertEquals("HomeActivity", name(screen));
        assertTrue(prefs.isOnboardingDone());
        // The default given is true, so reading false shows that declining actually wrote the
        // setting.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_enabled_analytics), true));

        // the next start goes straight to Home
        assertEquals("HomeActivity", name(StartApp.follow(launcher())));
    }

    @Test
    public void splashWaitsForRemoteConfig() throws Exception {
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
        // This flag is not set, which is the case where the launch has to wait.
        assertFalse(prefs.getRemoteConfigSyncedOnce());
        // before the app's remote config fetch has ended (here it fails fast: no network) the launch shows the splash
        Activity splash = Robolectric.buildActivity(MainActivity.class, launcher()).create().start().resume().get();
        assertFalse(splash.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // the fetch ends, then the launch routes
        assertEquals("HomeActivity", name(StartApp.follow(null)));
        assertTrue(prefs.getRemoteConfigSyncedOnce());
    }

    @Test
    public void playEpisodeOpensHomeWithPlayback() throws Exception {
        returningUser();
        // The play action is sent straight to MainActivity, which must forward both playback
        // extras to Home.
        Intent play = new Intent("com.bridabex.android.intent.PLAY_EPISODE").setClassName(app, "com.bridabex.android.ui.main.MainActivity");
        Activity screen = StartApp.follow(play);
        assertEquals("HomeActivity", name(screen));
        assertTrue(screen.getIntent().hasExtra(app.getString(R.string.open_startplayback)));
        assertTrue(screen.getIntent().hasExtra(app.getString(R.string.open_nowplaying)));
        // once the player connects, Home sends the play command
        MediaController controller = (MediaController) MediaControllerCompat.getMediaController(screen).getMediaController();
        // The framework MediaController behind the compat controller is unwrapped so that its
        // shadow can report the last transport action.
        ShadowTransportControls controls = Shadow.extract(controller.getTransportControls());
        assertEquals(PlaybackStateCompat.ACTION_PLAY, controls.getLastPerformedAction());
    }

    @Test
    public void episodeLinkOpensItsShowWithOneDetailsDialog() throws Exception {
        returningUser();
        StubServer.start();
        // The link is formatted with a show slug and an episode slug, and the local feed server
        // serves that show for the sync.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.share_episode_url, "tiny-kitchen", "tiny-kitchen-3")))
                .setClassName(app, "com.bridabex.android.ui.main.MainActivity");
        FragmentActivity show = (FragmentActivity) StartApp.follow(view);
        assertEquals("ShowActivity", name(show));
        StartApp.waitFor(() -> details(show) > 0);
        // the show page's loader delivers again as its sync writes; the dialog already shown stays the only one
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            StartApp.idle();
        }
        assertEquals(1, details(show));
    }

    private static int details(FragmentActivity screen) {
        int count = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (name(f).equals("EpisodeDetailsDialogFragment")) count++;
        }
        return count;
    }

    @Test
    public void folderLinkOpensTheFolder() throws Exception {
        returningUser();
        ContentValues folder = new ContentValues();
        folder.put("filters_title", "Walks");
        // These columns are written straight through the provider, and the URI it returns is used
        // as the link's data.
        folder.put("filters_type", 99);
        folder.put("filters_userCreated", 1);
        Uri uri = app.getContentResolver().insert(Uri.parse("content://com.bridabex.podcasts/filters"), folder);
        Intent view = new Intent(Intent.ACTION_VIEW, uri).setClassName(app, "com.bridabex.android.ui.main.MainActivity");
        assertEquals("FolderActivity", name(StartApp.follow(view)));
    }

    @Test
    public void folderLinkOfAnUnknownFolderFallsBackToHome() throws Exception {
        returningUser();
        // The id is a number but no such row exists.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.bridabex.podcasts/filters/4242"))
                .setClassName(app, "com.bridabex.android.ui.main.MainActivity");
        assertEquals("HomeActivity", name(StartApp.follow(view)));
    }

    @Test
    public void folderLinkWithoutANumberFallsBackToHome() throws Exception {
        returningUser();
        // The last path segment is not a number, so no folder id can be read from it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.bridabex.podcasts/filters/walks"))
                .setClassName(app, "com.bridabex.android.ui.main.MainActivity");
        assertEquals("HomeActivity", name(StartApp.follow(view)));
    }

    @Test
    public void exploreAndProfileTabsOpen() throws Exception {
        returningUser();
        Activity home = StartApp.follow(launcher());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());

        // Tab positions 1 and 2 are expected to hold Explore and Profile, and each one is checked
        // after the fragment transaction has idled.
        tabs.getTabAt(1).select();
        StartApp.idle();
        assertTrue(visible(home, "ExploreFragment"));

        tabs.getTabAt(2).select();
        StartApp.idle();
        assertTrue(visible(home, "ProfileFragment"));
    }

    @Test
    public void whatsNewShowsOnHomeOnce() throws Exception {
        returningUser();
        prefs.setShowWhatsNew(true);
        FragmentActivity home = (FragmentActivity) StartApp.follow(launcher());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("WhatsNewDialog"));
        // Showing the dialog also clears the flag, so it appears only once.
        assertFalse(prefs.getShowWhatsNew());
    }

    @Test
    public void betaCodeLinkAsksToJoin() throws Exception {
        returningUser();
        // HomeActivity is launched directly with the beta code extra, skipping the launcher
        // routing.
        StartApp.launch(new Intent().setClassName(app, "com.bridabex.android.ui.main.HomeActivity")
                .putExtra("com.bridabex.android.intent.extra.BETA_CODE", "B42"));
        StartApp.idle();
        boolean asked = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // contentEquals compares the text against a CharSequence, which may carry styling.
            // Every dialog that has been shown is checked, so the test does not depend on the
            // order dialogs open in.
            asked |= message != null && app.getString(R.string.dialog_betacode_message, "B42").contentEquals(message.getText());
        }
        assertTrue(asked);
    }

    @Test
    public void darkModeSettingMakesTheAppDark() throws Exception {
        returningUser();
        prefs.setDarkModeActivated(true);
        StartApp.follow(launcher());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aNewUsersHomeHoldsTheImportCardWhichOpensTheImport() throws Exception {
        // Only the remote config flag is set, so this start is a new user going through the opt-in
        // screen.
        prefs.setRemoteConfigSyncedOnce();
        Activity screen = StartApp.follow(launcher());
        screen.findViewById(R.id.button_negative).performClick();
        FragmentActivity home = (FragmentActivity) StartApp.follow(null);
        // Home's list (behind the empty state until a row has episodes) holds the card after the greeting
        View list = home.findViewById(android.R.id.content);
        assertNotNull(withText(list, app.getString(R.string.card_opml_title)));
        withText(list, app.getString(R.string.card_opml_action2)).performClick();
        StartApp.idle();

        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("IMPORT"));
        // Opening the import also marks the card as dismissed.
        assertTrue(prefs.isOPMLCardDismissed());
    }

    private static View withText(View view, String text) {
        // Searches depth first and returns the first TextView whose text matches exactly, or null
        // if none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The instanceof check is part of the loop condition, so a plain view ends the loop before
        // it is cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The app's classes by name, so that this compiles while they are not built yet. */
    private static String name(Object o) {
        return o.getClass().getSimpleName();
    }

    private static boolean visible(Activity home, String type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // A fragment counts as visible only if it is resumed, has a view, and that view is
            // shown. A fragment that was added but is hidden does not count.
            if (name(f).equals(type) && f.isResumed() && f.getView() != null && f.getView().isShown()) {
                return true;
            }
        }
        return false;
    }
}
