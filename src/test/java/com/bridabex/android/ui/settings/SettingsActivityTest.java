/*
 * Toggles the dark-mode switch in SettingsActivity's preference fragment, then checks the stored
 * preference and AppCompatDelegate's default night mode. It checks both ways: on gives
 * MODE_NIGHT_YES, off gives MODE_NIGHT_NO.
 */
package com.bridabex.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import androidx.appcompat.app.AppCompatDelegate;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.helper.AppPrefHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: a changed setting is what the code then reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void darkModeSettingTurnsTheAppDark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = StartApp.launch(new Intent().setClassName(app, "com.bridabex.android.ui.settings.SettingsActivity"));
        // The settings use framework android.preference classes, so the fragment is found through
        // getFragmentManager by its "Settings" tag.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("Settings");
        TwoStatePreference darkMode = (TwoStatePreference) fragment.findPreference(app.getString(R.string.key_enabled_darkmode));

        darkMode.setChecked(true);
        // Idling lets the preference change listener run before the results are read.
        StartApp.idle();
        assertTrue(AppPrefHelper.getInstance(app).getDarkModeActivated());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Turning it off must give MODE_NIGHT_NO specifically, not some other night mode.
        darkMode.setChecked(false);
        StartApp.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
