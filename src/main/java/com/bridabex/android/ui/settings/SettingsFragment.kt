/*
 * While the fragment is resumed, it listens to the screen's shared preferences and reacts by key
 * in onSharedPreferenceChanged. The listener is registered in onResume and removed in onPause, so
 * changes made while paused get none of these side effects here. The OPML export row starts an
 * export request through IntentHelper, and its result comes back through onActivityResult to
 * OpmlService. newInstance(scrollToPrefId) stores a preference string id so that onViewCreated can
 * scroll the list to that row.
 */
package com.bridabex.android.ui.settings

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatDelegate
import com.bridabex.android.BridaBexApp
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.jobs.EpisodeDigestJob
import com.bridabex.android.opml.OpmlService

/**
 * The settings screen (xml/preferences); changes that need more than the stored value (sync,
 * digest, dark mode, analytics, OPML export) are applied here.
 */
class SettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        private const val ARG_SCROLL_TO_PREF = "scroll_to_preference"

        fun newInstance() = SettingsFragment()

        fun newInstance(scrollToPrefId: Int) = SettingsFragment().apply {
            arguments = Bundle().apply { putInt(ARG_SCROLL_TO_PREF, scrollToPrefId) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
        findPreference(getString(R.string.pref_export_opml_key)).onPreferenceClickListener = Preference.OnPreferenceClickListener {
            IntentHelper.openOpmlFileExporter(this)
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // -1 means no target: either no argument was given or the plain newInstance() was used.
        val prefId = arguments?.getInt(ARG_SCROLL_TO_PREF, -1) ?: -1
        if (prefId != -1) {
            // An id whose key isn't on the screen leaves the list where it is.
            val target = findPreference(getString(prefId)) ?: return
            val list = view.findViewById<ListView>(android.R.id.list)
            val adapter = preferenceScreen.rootAdapter
            // The root adapter backs the ListView, so i is the row's position in the list.
            for (i in 0 until adapter.count) {
                if (adapter.getItem(i) === target) {
                    // Posted so the selection runs after the list has laid out its rows.
                    list.post { list.setSelection(i) }
                    break
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        val context = activity ?: return
        when (key) {
            getString(R.string.key_enable_background_syncing), getString(R.string.key_sync_interval) -> {
                val syncHelper = BridaBexApp.getServiceHelper()
                // Either key re-reads the enable flag, taking an absent flag as on, so changing
                // the interval while syncing is off removes the syncs again.
                if (prefs.getBoolean(getString(R.string.key_enable_background_syncing), true)) {
                    syncHelper.enablePeriodicSync()
                } else {
                    syncHelper.removePeriodicSyncs(true)
                }
            }
            getString(R.string.key_notification_style) -> {
                // The style is stored as a string and parsed to an int, so a non-numeric value
                // throws here. The job is cancelled before it is scheduled again with the new
                // style.
                val style = Integer.parseInt(prefs.getString(key, getString(R.string.setting_default_notification_style))!!)
                EpisodeDigestJob.cancelJob()
                EpisodeDigestJob.scheduleJob(style)
            }
            getString(R.string.key_enabled_darkmode) -> {
                val dark = prefs.getBoolean(key, false)
                // The value is kept in AppPrefHelper as well and applied at once through
                // setDefaultNightMode.
                AppPrefHelper.getInstance(context).darkModeActivated = dark
                AppCompatDelegate.setDefaultNightMode(if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
            }
            getString(R.string.key_enabled_analytics) -> AnalyticsHelper.reinitEventTracker(context)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful export request that returns a URI starts the export; anything else
        // goes to the default handling.
        if (requestCode == IntentHelper.REQUEST_CODE_EXPORT_OPML_FILE && resultCode == Activity.RESULT_OK && data?.data != null) {
            OpmlService.startExport(activity, data.data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
