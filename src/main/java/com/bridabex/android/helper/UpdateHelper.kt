/*
 * Runs one-time migration work when the stored device SDK level or app version code differs from
 * the running one. processPossibleUpdate compares the values in AppPrefHelper with the current
 * ones, calls onSdkUpdate, onFirstInstall and onUpdate, then writes the new values back so each
 * step runs once per upgrade. onUpdate is a chain of version thresholds; every block whose
 * threshold the old code is under runs, in source order, so an install that skips several releases
 * gets all of them. backfillDownloadProtection is an Rx pipeline in which DownloadPathMapper moves
 * each file, DownloadMaybeAction stores the new path and the nested objects act as callbacks.
 */
package com.bridabex.android.helper

import android.content.Context
import android.net.Uri
import android.os.Build
import com.bridabex.android.R
import com.bridabex.android.BridaBexApp
import com.bridabex.android.jobs.PromptsCleanupJob
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.model.UserPlaylistModel as UserPlaylistStore
import com.bridabex.android.model.`object`.Download
import com.bridabex.android.model.`object`.Playlist
import com.bridabex.android.util.SchedulerTransformers
import timber.log.Timber
import java.io.File

class UpdateHelper(val context: BridaBexApp) {
    private val appPrefHelper = AppPrefHelper.getInstance(context)
    private val userPrefHelper = UserPrefHelper.getInstance(context)

    fun processPossibleUpdate() {
        val oldSdkLevel = appPrefHelper.deviceSdkLevel
        val newSdkLevel = Build.VERSION.SDK_INT

        // A stored value of -1 is treated below as no earlier install.
        val oldVersionCode = appPrefHelper.versionCode
        // version code of this build
        val newVersionCode = 2021300

        Timber.d("processPossibleUpdate - oldVersionCode $oldVersionCode, newVersionCode $newVersionCode")

        // perform any device SDK update
        if (newSdkLevel > oldSdkLevel) {
            onSdkUpdate(oldSdkLevel, newSdkLevel)
        }

        // perform any app version code update
        if (newVersionCode > oldVersionCode) {
            // onUpdate still runs after this, so a fresh install passes every threshold check
            // except the one guarded against -1; for example, -1 < 15007 schedules
            // PromptsCleanupJob.
            if (oldVersionCode == -1) {
                onFirstInstall(newVersionCode)
            }
            onUpdate(oldVersionCode, newVersionCode)
        }

        // store current SDK Level and version code to preferences
        if (newSdkLevel != oldSdkLevel) {
            appPrefHelper.deviceSdkLevel = newSdkLevel
        }

        // This also matches a lower version code, whereas the migrations above need a higher one.
        if (newVersionCode != oldVersionCode) {
            appPrefHelper.versionCode = newVersionCode
            BridaBexApp.getServiceHelper().refreshPeriodicSync()
        }
    }

    private fun onFirstInstall(newVersionCode: Int) {
        Timber.d("onFirstInstall, New Version Code: $newVersionCode")
        BridaBexApp.getServiceHelper().refreshPeriodicSync()
    }

    private fun onSdkUpdate(oldSdkVersion: Int, newSdkVersion: Int) {
        Timber.d(
            "onSdkUpdate, Old SDK version $oldSdkVersion, New SDK Version $newSdkVersion"
        )

        // Shortcuts are published only when the device crosses into N_MR1 from below; a device
        // already past it skips this.
        if (oldSdkVersion < Build.VERSION_CODES.N_MR1 &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
        ) {
            ShortcutHelper.publishDynamicShortcuts(context)
        }

        // Notification channels are checked only on the step from below O to O or later.
        if (oldSdkVersion < Build.VERSION_CODES.O &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ) {
            NotificationHelper.verifyNotificationChannelsInitialized(context)
        }
    }

    fun backfillDownloadProtection(context: Context) {
        val dm = DownloadModel.getInstance(context)
        // results unused; read before the downloads are processed
        dm.getCacheDirectory()
        dm.getDownloadsDirectory()
        val pathMapper = DownloadPathMapper(dm)
        // Each download is handled alone: defer runs the mapper at subscription, and an error from
        // one download is logged and replaced by an empty stream so the rest continue.
        dm.getAllDownloads()
            .flatMapIterable(IdentityListFunc)
            .flatMap { download ->
                rx.Observable.defer { pathMapper.call(download) }
                    .doOnError(LogErrorAction)
                    .onErrorResumeNext(rx.Observable.empty<Triple<Download, Boolean, String>>())
            }
            .flatMap(DownloadMaybeAction(dm))
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(NoopBooleanAction, NoopErrorAction)
    }

    private fun onUpdate(oldVersionCode: Int, newVersionCode: Int) {
        Timber.d(
            "onUpdate, Old Version Code: $oldVersionCode, New Version Code: $newVersionCode"
        )
        if (oldVersionCode < 15007) {
            PromptsCleanupJob.schedule()
        }

        if (oldVersionCode < 15014) {
            PaletteHelper.getInstance(context).clearCache()
        }

        // This overlaps the 15007 check, so codes below 15007 reach both schedule calls.
        if (oldVersionCode <= 15015) {
            PromptsCleanupJob.schedule()
        }

        // Skipped on first install (-1), so only upgrades copy the old value.
        if (oldVersionCode < 16001 && oldVersionCode != -1) {
            // carry the old sync notification setting over to new-episode notifications
            val enabled = userPrefHelper.getBooleanPrefWithDefaultRes(
                R.string.key_DNU_sync_notification,
                R.string.deprecated_default_sync_notification
            )
            userPrefHelper.setBooleanPref(R.string.key_notif_new_episodes, enabled)
        }

        if (oldVersionCode < 17006) {
            PaletteHelper.getInstance(context).clearCache()
        }

        // The flag becomes true only if playlist 1 exists. The lookup runs on a new thread, the
        // result is applied on the main thread, and on error the flag is left unchanged.
        if (oldVersionCode < 1091900) {
            UserPlaylistStore
                .getInstance(context)
                .getPlaylist(1L)
                .compose(SchedulerTransformers.newThreadToMain<Playlist>())
                .subscribe(rx.functions.Action1<Playlist> { playlist ->
                    val hasValue = playlist != null
                    UserPrefHelper.getInstance(context).mixtapeAccessEnabled = hasValue
                }, LogErrorAction)
        }

        if (oldVersionCode < 1101700) {
            BridaBexApp.getServiceHelper().refreshPeriodicSync()
        }

        if (oldVersionCode < 1101900) {
            // This returns at once; the moves finish after processPossibleUpdate has already
            // stored the new version code, so a failed move is not retried.
            backfillDownloadProtection(context)
        }

        if (oldVersionCode < 1102300 ) {
            // sets the playback speed to the default value
            val appPrefHelper = AppPrefHelper.getInstance(context)
            // This overwrites any speed the user chose with the value parsed from the string
            // resource.
            appPrefHelper.playbackSpeed = context.getString(R.string.setting_default_playback_speed).toFloat()
        }

        if (oldVersionCode < 2002700) {
            // deleteRecursively returns false if any part could not be removed, and the log line
            // shows that result.
            Timber.d("old cache wipe: " +
                File(context.getExternalFilesDir(null), "podcast-art").deleteRecursively())
        }
    }

    /**
     * The list comes back unchanged, so flatMapIterable emits its elements one by one.
     */
    private object IdentityListFunc : rx.functions.Func1<ArrayList<Download>, ArrayList<Download>> {
        override fun call(o: ArrayList<Download>) = o.also(::passThrough)
        fun passThrough(list: ArrayList<Download>) = list
    }

    private class DownloadPathMapper(private val downloadModel: DownloadModel) :
        rx.functions.Func1<Download, rx.Observable<Triple<Download, Boolean, String>>> {

        override fun call(download: Download): rx.Observable<Triple<Download, Boolean, String>> {
            val fileUtils = IOHelper
            // A download without fileUri throws here; inside defer, the error is logged and only
            // that download is skipped.
            val sourceUrl = download.fileUri!!
            val sourcePath = fileUtils.toFilePath(sourceUrl)
            val uri = Uri.parse(sourcePath)
            // For example, a path ending in episode.mp3 becomes episode.mp3-safe in the downloads
            // directory.
            val renamedFileName = "${uri.lastPathSegment}-safe"

            val downloadsDir = downloadModel.getDownloadsDirectory()
            val file = File(downloadsDir, renamedFileName)
            val downloadPath = fileUtils.toFilePath(file.path)
            // only downloads in state 2 are moved
            val moved = if (download.state == 2) {
                // A move that throws counts as not moved, the same as a download in another state.
                try {
                    fileUtils.moveFile(sourcePath, downloadPath)
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
            // The downloads path is the one passed on to be stored.
            return rx.Observable.just(Triple(download, moved, downloadPath))
        }
    }

    private class DownloadMaybeAction(private val downloadModel: DownloadModel) :
        rx.functions.Func1<Triple<Download, Boolean, String>, rx.Observable<Boolean>> {

        override fun call(t: Triple<Download, Boolean, String>): rx.Observable<Boolean> {
            val (download, moved, path) = t
            // Only moved downloads update the model; the others emit false, which
            // NoopBooleanAction ignores. An error from updateDownloadPath is not caught per item,
            // so it ends the whole pipeline at NoopErrorAction.
            return if (moved) {
                downloadModel.updateDownloadPath(download.id, download.state, path)
            } else {
                rx.Observable.just(false)
            }
        }
    }

    private object NoopBooleanAction : rx.functions.Action1<Boolean> {
        override fun call(result: Boolean) {
            // nothing to do
        }
    }

    private object NoopErrorAction : rx.functions.Action1<Throwable> {
        override fun call(error: Throwable) {
            // errors are ignored
        }
    }

    /**
     * Errors from the playlist lookup and from mapping a download are logged. NoopErrorAction
     * discards the remaining download errors instead.
     */
    private object LogErrorAction : rx.functions.Action1<Throwable> {
        override fun call(e: Throwable) {
            logExceptionToApp(e)
        }
    }
}
