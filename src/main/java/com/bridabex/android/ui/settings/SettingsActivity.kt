/*
 * Hosts the settings screen. onCreate binds the toolbar through ButterKnife, makes it the action
 * bar with up navigation, and puts a SettingsFragment into the content container under the tag
 * "Settings". The two start overloads build the launch intent, and one of them adds a preference
 * id to scroll to. showGoToSettingsDialog uses that overload with the offline category key. If the
 * intent carries the notification extra, it is passed on to NotificationHelper after the fragment
 * commit. Up presses go through onBackPressed, so nested screens are popped before the activity
 * finishes.
 */
package com.bridabex.android.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.helper.NotificationHelper
import com.bridabex.android.ui.abstracts.activity.BridaBexActivity

class SettingsActivity : BridaBexActivity() {

    /**
     * Set by ButterKnife.bind in onCreate; as a lateinit, reading it before then throws.
     */
    @BindView(R.id.mToolbar) lateinit var mToolbar: Toolbar

    override fun onBackPressed() {
        val fragmentManager = fragmentManager
        // With no back stack entry there is nothing left to pop, so the activity finishes;
        // otherwise the top entry is popped synchronously and the settings title resource is
        // passed to the action bar again.
        if (fragmentManager.backStackEntryCount == 0) {
            finish()
        } else {
            fragmentManager.popBackStackImmediate()
            supportActionBar!!.setTitle(R.string.activity_title_settings)
        }
    }

    companion object {

        /**
         * Only the key's presence is checked in onCreate; its value is never read.
         */
        val EXTRA_FROM_NOTIFICAITON = "from_notification"
        /**
         * Holds an Int resource id. onCreate gives it to SettingsFragment.newInstance, or -1 if
         * getIntExtra finds no int under the key.
         */
        val EXTRA_SCROLL_TO_PREF = "scroll_to_preference"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Shows the storage permission rationale. The positive button opens settings scrolled to
         * key_offline_category; the negative button only dismisses.
         */
        fun showGoToSettingsDialog(context: Context) {
            val builder = AlertDialog.Builder(context, R.style.AlertDialogStyle)
            builder.setMessage(R.string.write_storage_perm_rationale)
                    .setPositiveButton(R.string.button_go_to_settings) { _, _ ->
                        start(context, R.string.key_offline_category)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }

        fun start(context: Context, scrollToPrefId: Int) {
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra(EXTRA_SCROLL_TO_PREF, scrollToPrefId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!
                .setTitle(R.string.activity_title_settings)

        val fragment: SettingsFragment
        // Both the extras null check and containsKey are needed: the id overload is used only when
        // the key is present.
        if (intent.extras != null && intent.extras!!.containsKey(EXTRA_SCROLL_TO_PREF)) {
            fragment = SettingsFragment.newInstance(intent.getIntExtra(EXTRA_SCROLL_TO_PREF, -1))
        } else {
            fragment = SettingsFragment.newInstance()
        }

        fragmentManager.beginTransaction()
                .replace(R.id.content, fragment, "Settings")
                .commit()

        // Runs after the fragment transaction is committed, with this activity as the context.
        if (intent.extras != null && intent.extras!!.containsKey(EXTRA_FROM_NOTIFICAITON)) {
            NotificationHelper.dispatchNotificationIntent(this, intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up is routed through onBackPressed so it pops back stack entries the same way the
            // back key does.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
