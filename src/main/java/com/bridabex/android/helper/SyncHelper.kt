/*
 * Drives the Android sync framework for one app account. The account is created lazily and cached,
 * and every manual request funnels through the private requestManualSync(Bundle?), which stamps
 * the shared manual and expedited flags. Periodic sync is managed as a pair of steps. First,
 * removePeriodicSyncs drops syncs from two other account types and any whose extras differ from
 * syncExtras. Then addPeriodicSync schedules one with syncExtras. The companion's accountName,
 * syncAuthority and syncExtras are shared by every instance.
 */
package com.bridabex.android.helper

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.content.SyncRequest
import android.os.Bundle
import com.bridabex.android.R
import com.bridabex.android.BridaBexApp
import com.bridabex.android.sync.SyncPriority
import timber.log.Timber

class SyncHelper(private val context: BridaBexApp) {

    /**
     * Stays null until getAccount first runs. If building the account failed, it is still null, so
     * the next call tries again.
     */
    private var mAccount: Account? = null

    private fun buildAccount(): Account? {
        // The account is identified by the companion's accountName plus the type from the
        // account_type string resource.
        val account = Account(accountName, context.getString(R.string.account_type))
        val accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager

        try {
            // addAccountExplicitly returns false when the account already exists. Only a newly
            // added account is marked syncable here, and an existing one is returned as is.
            if (accountManager.addAccountExplicitly(account, null, null)) {
                ContentResolver.setIsSyncable(account, syncAuthority, 1)
            }
        } catch (e: SecurityException) {
            // On a SecurityException the method returns null, so callers skip their request
            // instead of failing.
            logExceptionToApp(e)
            return null
        }

        return account
    }

    private fun getAccount(): Account? {
        if (mAccount == null) {
            mAccount = buildAccount()
        }
        return mAccount
    }

    fun requestManualSync(podcastId: Long) {
        Timber.d("Requesting sync for podcast $podcastId")
        val extras = Bundle()
        // Targets one podcast by id. NOCACHE is set to false, so this request does not ask to
        // bypass caching.
        extras.putLong("com.bridabex.android.SyncAdapter.PROGRAM_ID", podcastId)
        extras.putBoolean("com.bridabex.android.SyncAdapter.NOCACHE", false)
        requestManualSync(extras)
    }

    fun requestManualSync() {
        Timber.d("Requesting sync")
        requestManualSync(null)
    }

    /** Pull to refresh and edits ask for a sync of everything: the shows, then the user's playlists. */
    fun requestSync() {
        requestManualSync()
        requestMixtapesSync()
    }

    fun requestMixtapesSync() {
        Timber.d("Requesting mixtape sync")
        // When the mixtape sync preference is off, nothing is requested.
        if (AppPrefHelper.getInstance(context).mixtapeSyncEnabled) {
            val extras = Bundle()
            extras.putBoolean("com.bridabex.android.SyncAdapter.MIXTAPES", true)
            requestManualSync(extras)
        }
    }

    fun requestManualSyncBeforeTime(syncTime: Long) {
        Timber.d("Requesting sync for feeds since $syncTime")
        val extras = Bundle()
        extras.putLong("com.bridabex.android.SyncAdapter.SYNCED_BEFORE_TIME", syncTime)
        requestManualSync(extras)
    }

    /**
     * A null extras bundle is replaced by a new one. Otherwise the caller's bundle is filled in
     * place. With no account, the request is dropped after the getAccount attempt.
     */
    private fun requestManualSync(extras: Bundle?) {
        val account = getAccount()
        if (account != null) {
            Timber.d("Requesting sync with extras")
            val bundle = extras ?: Bundle()
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
            bundle.putBoolean("com.bridabex.android.SyncAdapter.ASSISTANT_AUTOMATION", true)
            bundle.putBoolean("com.bridabex.android.SyncAdapter.SYNC_FEATURED_OPML", true)
            // The authority string here matches the companion's syncAuthority value.
            ContentResolver.requestSync(account, "com.bridabex.podcasts", bundle)
        }
    }

    /**
     * Takes seconds. The flex window is 5% of the interval, e.g. 3600 s gives a 180 s flex.
     */
    private fun addPeriodicSync(intervalSeconds: Long) {
        Timber.d("Adding periodic sync for every $intervalSeconds seconds")

        val account = getAccount()
        if (account != null) {
            // Turns on automatic sync for the account, which the framework requires before it runs
            // periodic syncs.
            ContentResolver.setSyncAutomatically(account, "com.bridabex.podcasts", true)
            // When isKitKatOrLater() is true, the periodic sync is built as a SyncRequest.
            // Otherwise the deprecated addPeriodicSync is used with the same syncExtras.
            if (isKitKatOrLater()) {
                ContentResolver.requestSync(SyncRequest.Builder()
                        .setDisallowMetered(false)
                        .setExtras(syncExtras)
                        .syncPeriodic(intervalSeconds, (intervalSeconds * 0.05).toLong())
                        .setSyncAdapter(account, "com.bridabex.podcasts")
                        .build())
            } else {
                @Suppress("DEPRECATION")
                ContentResolver.addPeriodicSync(account, "com.bridabex.podcasts", syncExtras, intervalSeconds)
            }
        }
    }

    /**
     * Removes the periodic syncs of the old accounts and of the current account
     *
     * @param removeAll
     * if true, remove all. if false, keep the current account's syncs that use the periodic extras
     */
    fun removePeriodicSyncs(removeAll: Boolean = false) {
        // All three accounts share accountName but differ in type. Every periodic sync on the two
        // other types is removed regardless of extras.
        try {
            val oldAccount = Account(accountName, "bridabex.com")
            val bAccount = Account(accountName, "com.bridabex.android.account")
            val account = Account(accountName, context.getString(R.string.account_type))
            val oldPeriodicSyncs = ContentResolver.getPeriodicSyncs(oldAccount, syncAuthority)
            val bPeriodicSyncs = ContentResolver.getPeriodicSyncs(bAccount, syncAuthority)
            val periodicSyncs = ContentResolver.getPeriodicSyncs(account, syncAuthority)

            //Remove all syncs from the old accounts
            for (sync in oldPeriodicSyncs) {
                ContentResolver.removePeriodicSync(sync.account, sync.authority, sync.extras)
            }
            for (sync in bPeriodicSyncs) {
                ContentResolver.removePeriodicSync(sync.account, sync.authority, sync.extras)
            }

            for (sync in periodicSyncs) {
                val extras = sync.extras
                // On the current account, a sync lacking any of the four periodic extras or values
                // is removed, e.g. one with a different INCLUDE_PRIORITY. Matching syncs stay
                // unless removeAll is true.
                if (!matchesPeriodicExtras(extras) || removeAll) {
                    ContentResolver.removePeriodicSync(sync.account, sync.authority, sync.extras)
                }
            }
        } catch (e: Exception) {
            // Any exception is logged and the remaining removals are skipped.
            logExceptionToApp(e)
        }
    }


    /**
     * Replaces the periodic sync request when background sync is enabled or [override] is set
     *
     * @param intervalMinutes
     * interval in minutes; -1 uses the saved sync interval setting
     * @param override
     * if true, refresh even when background sync is disabled
     */
    fun refreshPeriodicSync(intervalMinutes: Long = -1L, override: Boolean = false) {
        val prefs = UserPrefHelper.getInstance(context)
        // The sentinel -1 reads the saved interval preference. The value is in minutes, so 60
        // becomes 3600 seconds below.
        val interval = if (intervalMinutes == -1L) prefs.getLongPrefWithDefault(R.string.key_sync_interval, R.string.setting_default_sync_interval)
        else intervalMinutes
        if (prefs.backgroundSyncEnabled || override) {
            Timber.d("Refreshing periodic sync, background sync is enabled, new interval (min) $intervalMinutes")
            // Clears syncs with other extras first, so periodic syncs with stale extras do not
            // linger beside the one added next.
            removePeriodicSyncs()
            addPeriodicSync(interval * 60)
            printSyncRequests()
        }
    }

    /**
     * Logs the launch's startup time.
     */
    fun trackStartupTime(elapsedMs: Long) {
        Timber.d("Startup took %d ms", elapsedMs)
    }

    fun enablePeriodicSync() {
        val account = getAccount()
        // Acts only when an account exists and background sync is on. It marks the account
        // syncable, then schedules with the saved interval.
        if (account != null && UserPrefHelper.getInstance(context).backgroundSyncEnabled) {
            ContentResolver.setIsSyncable(account, "com.bridabex.podcasts", 1)
            refreshPeriodicSync()
        }
    }

    private fun printSyncRequests() {
    }

    companion object {
        /**
         * These are mutable and shared by all instances. Every account lookup and removal above
         * builds its Account from accountName.
         */
        var accountName = "BridaBex"
        var syncAuthority = "com.bridabex.podcasts"

        /**
         * Built once when the companion is initialised. addPeriodicSync schedules with this bundle
         * and matchesPeriodicExtras checks against the same keys and values, so the two must
         * change together.
         */
        val syncExtras = buildPeriodicExtras()
        private fun buildPeriodicExtras(): Bundle {
            val syncExtras = Bundle()
            syncExtras.putBoolean("com.bridabex.android.SyncAdapter.PERIODIC", true)
            syncExtras.putBoolean("com.bridabex.android.SyncAdapter.SYNC_FEATURED_OPML", true)
            syncExtras.putInt("com.bridabex.android.SyncAdapter.INCLUDE_PRIORITY", SyncPriority.FOLLOWED.group)
            syncExtras.putBoolean("com.bridabex.android.SyncAdapter.ASSISTANT_AUTOMATION", true)
            return syncExtras
        }

        /**
         * Each of the four keys must be present and hold the value buildPeriodicExtras puts. Extra
         * keys in the bundle do not prevent a match.
         */
        private fun matchesPeriodicExtras(extras: Bundle): Boolean {
            return extras.containsKey("com.bridabex.android.SyncAdapter.PERIODIC") && extras.getBoolean("com.bridabex.android.SyncAdapter.PERIODIC") &&
                    extras.containsKey("com.bridabex.android.SyncAdapter.SYNC_FEATURED_OPML") && extras.getBoolean("com.bridabex.android.SyncAdapter.SYNC_FEATURED_OPML") &&
                    extras.containsKey("com.bridabex.android.SyncAdapter.INCLUDE_PRIORITY") && extras.getInt("com.bridabex.android.SyncAdapter.INCLUDE_PRIORITY") == SyncPriority.FOLLOWED.group &&
                    extras.containsKey("com.bridabex.android.SyncAdapter.ASSISTANT_AUTOMATION") && extras.getBoolean("com.bridabex.android.SyncAdapter.ASSISTANT_AUTOMATION")
        }


    }


}
