/*
 * Starts the app with onboarding marked done, mixtape access on, one user playlist row in the
 * database and hearmarks off, then opens the profile tab. opened taps every row of the profile
 * list in adapter order and records the simple class name of the activity each tap started. The
 * test compares that list with the six screens expected for these settings.
 */
package com.bridabex.android.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import com.bridabex.android.database.DatabaseContract;
import androidx.recyclerview.widget.RecyclerView;
import com.bridabex.android.StartApp;
import com.bridabex.android.ViewIds;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.google.android.material.tabs.TabLayout;
import com.bridabex.android.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Profile: each row opens its screen; Playlist and Hearmarks rows follow their settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row on screen
public class ProfileFragmentTest {

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefHelper prefs = AppPrefHelper.getInstance(app);
        prefs.setRemoteConfigSyncedOnce();
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
        UserPrefHelper.getInstance(app).setMixtapeAccessEnabled(true);
        ContentValues playlist = new ContentValues(); // the user's playlist, as sync makes it
        playlist.put("user_playlists_title", "Mine");
        playlist.put("user_playlists_program_id", "default");
        // The playlist row goes in through the content resolver before the app starts, using the
        // user playlists table's column names.
        app.getContentResolver().insert(DatabaseContract.USER_PLAYLISTS, playlist);
        StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // commit() writes synchronously, so the value is stored before HomeActivity is launched on
        // the next line.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable_hearmarks), false).commit(); // after the start's remote config
        // HomeActivity is launched by class name and the tab at index 2 is selected. The idle pass
        // that follows lets the fragment create its view.
        Activity home = StartApp.launch(new Intent().setClassName(app, "com.bridabex.android.ui.main.HomeActivity"));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        StartApp.idle();

        // The first ProfileFragment among the attached fragments supplies the list, and get()
        // fails the test if none is attached.
        RecyclerView rows = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get().requireView().findViewById(ViewIds.content);
        // user playlist on, hearmarks off: a Playlist row, no Hearmarks row
        assertEquals(Arrays.asList("ShowsActivity", "DownloadsActivity", "HistoryActivity", "PlaylistActivity",
                "ManageFoldersActivity", "SettingsActivity"), opened(home, rows));
    }

    private static List<String> opened(Activity home, RecyclerView rows) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // loop needs every row on screen.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = null;
            for (int wait = 0; next == null && wait < 200; wait++) { // the playlist row looks its playlist up off the main thread
                Thread.sleep(10);
                StartApp.idle();
                next = shadowOf(home.getApplication()).getNextStartedActivity();
            }
            // If no activity started within 200 polls of 10 ms, next is still null and the test
            // fails here.
            String cls = next.getComponent().getClassName();
            // Keeps the text after the last dot, so a full name ending in .ShowsActivity becomes
            // ShowsActivity.
            names.add(cls.substring(cls.lastIndexOf('.') + 1));
        }
        return names;
    }
}
