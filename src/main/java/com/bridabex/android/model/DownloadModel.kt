/*
 * Keeps a downloads table, reached through the content resolver, in step with Android's
 * DownloadManager and with the files under the app's external "podcast-cache" directories. A
 * request resolves the episode's final URL, inserts or reuses a download record with status 0, and
 * enqueues the file with DownloadManager. The returned DownloadManager id is then stored with
 * status 1, and a successful completion is later recorded as status 2 with the written file path.
 * Cleanup methods remove files that have no record and records whose file is gone. The delete
 * paths spare the episode that is playing now. Most methods wrap their work in an rx
 * Observable.create, so nothing runs until it is subscribed, and it runs on the subscriber's
 * scheduler.
 */
package com.bridabex.android.model

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Pair
import com.bridabex.android.R
import com.bridabex.android.model.`object`.Download
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.IOHelper as FileUtils
import com.bridabex.android.helper.QueryHelper
import com.bridabex.android.helper.ResourceCloser.closeResource
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.logException
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.getFinalUrl
import com.bridabex.android.helper.getUserAgent
import com.bridabex.android.helper.md5Hash
import com.bridabex.android.ui.settings.SettingsActivity
import com.bridabex.android.util.SchedulerTransformers
import com.bridabex.android.util.getIntColumn as intColumn
import com.bridabex.android.util.getLongColumn as longColumn
import com.bridabex.android.util.getStringColumn as stringColumn
import timber.log.Timber
import rx.Observable
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Date

/**
 * Each getInstance call builds a new instance with no caching, and it wraps the application
 * context, so the model never holds the caller's Activity.
 */
class DownloadModel private constructor(private val mContext: Context) {

    companion object {
        @JvmStatic
        fun getInstance(context: Context): DownloadModel = DownloadModel(context.applicationContext)
    }

    /**
     * Despite its name, this deletes every file without a download record in both directories and
     * emits how many were deleted. For example, 3 orphans in the download directory and 1 in the
     * cache directory emit 4. The download directory is a subdirectory of the cache directory, and
     * cleanupOrphanedDownloadsImpl skips non-files, so that entry in the cache listing is never
     * touched.
     */
    fun countDownloadedFiles(): Observable<Int> =
            Observable.create { t ->
                // Delete the files in the download directory that have no download record and count them
                val downloadsDir = getDownloadsDirectory()
                // listFiles returns null when the path is not a readable directory;
                // cleanupOrphanedDownloadsImpl counts a null array as 0.
                val downloadFiles: Array<File>? = downloadsDir.listFiles()
                var count = cleanupOrphanedDownloadsImpl(downloadFiles)
                // Search in the cache directory as well to remove orphaned files
                val cacheDir = getCacheDirectory()
                val cacheFiles: Array<File>? = cacheDir.listFiles()
                count += cleanupOrphanedDownloadsImpl(cacheFiles)
                t.onNext(count)
                t.onCompleted()
            }

    fun downloadOnWifiOnly() = UserPrefHelper.getInstance(mContext).getBooleanPrefWithDefaultRes(R.string.key_download_on_wifi_only, R.string.setting_default_download_on_wifi_only)

    private fun downloadWhileChargingOnly() = UserPrefHelper.getInstance(mContext).getBooleanPrefWithDefaultRes(R.string.key_download_while_charging_only, R.string.setting_default_download_while_charging_only)

    private fun downloadNewFromShowsYouFollowEnabled() = UserPrefHelper.getInstance(mContext).getBooleanPrefWithDefaultRes(R.string.key_auto_download_show_follow, R.string.setting_default_download_show_follow)

    /**
     * A failure to create the directory is only logged, so callers can get back a File that does
     * not exist and must cope with that.
     */
    fun getCacheDirectory(): File {
            val cacheDir = File(mContext.getExternalFilesDir(null), "podcast-cache")
            try {
            var exists = cacheDir.exists()
            if (!exists) exists = cacheDir.mkdirs()
            if (!exists) throw IllegalStateException("Cannot create episodes cache directory")
        } catch (e: Exception) {
            logExceptionToApp(e)
        }
        return cacheDir
    }

    /**
     * This is the "download" subdirectory of the cache directory, and it is the same relative path
     * that sendDownloadRequest hands to DownloadManager as the destination. Creation failures are
     * logged, not thrown.
     */
    fun getDownloadsDirectory(): File {
        val downloadsDir = File(mContext.getExternalFilesDir(null), "podcast-cache/download")
        try {
            var exists = downloadsDir.exists()
            if (!exists) exists = downloadsDir.mkdirs()
            if (!exists) throw IllegalStateException("Cannot create episodes cache directory")
        } catch (e: Exception) {
            logExceptionToApp(e)
        }
        return downloadsDir
    }

    /**
     * For each pending record, this asks DownloadManager for the live state of its download and
     * emits all the results as one list. Each lookup blocks the subscribing thread.
     */
    fun getEpisodesRequestedForDownload(): Observable<List<DownloadResult>> = Observable.create { t ->
        val requests = ArrayList<DownloadResult>()
        var cursor: Cursor? = null
        try {
            // Records with status 1 have been handed to the DownloadManager
            cursor = mContext.contentResolver.query(
                    DatabaseContract.DOWNLOADS_CONTENT_URI,
                    null,
                    "downloads_status = ?",
                    arrayOf(DownloadManager.STATUS_PENDING.toString()),
                    null)

            while (null != cursor && cursor.moveToNext()) {
                val downloadId = cursor.longColumn("downloads_download_id")
                val episodeId = cursor.longColumn("downloads_episode_id")
                // A -1 id means no DownloadManager id was ever stored, because
                // updateDownloadWithEpisodeId only writes ids above -1. Such rows are skipped.
                if (downloadId > -1) {
                    // getDownloadResult always emits exactly one result, so the null default never
                    // drops an entry here.
                    getDownloadResult(episodeId, downloadId).toBlocking().singleOrDefault(null)?.let { requests += it }
                }
            }
            t.onNext(requests)
        } catch (e: Exception) {
            Timber.e(e, "Error in getRequestedDownloads")
            t.onError(e)
        } finally {
            closeResource(cursor)
            t.onCompleted()
        }
    }

    /**
     * This returns true when DownloadManager removed at least one entry. It does not touch the
     * downloads table.
     */
    fun removeDownload(downloadManagerId: Long) = with(mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager) {
        remove(downloadManagerId) > 0
    }

    /**
     * This only deletes table rows that carry this DownloadManager id. The download itself and its
     * file are left alone.
     */
    fun deleteWithDownloadManagerId(downloadManagerId: Long) = Observable.create<Boolean> { t ->
        t.onNext(mContext.contentResolver.delete(DatabaseContract.DOWNLOADS_CONTENT_URI, "downloads_download_id = ?", arrayOf(downloadManagerId.toString())) > 0)
        t.onCompleted()
    }

    /**
     * This runs synchronously on the caller's thread. The episode-scoped URI selects the rows, so
     * no where clause is passed. It returns true if any row was deleted.
     */
    fun deleteWithEpisodeId(episodeId: Long) = mContext.contentResolver.delete(DatabaseContract.buildEpisodeDownloadUri(episodeId), null, null) > 0

    /**
     * The IN clause is built by QueryHelper from the id list, with one selection argument per
     * episode id.
     */
    private fun deleteWithEpisodeIds(episodeIds: ArrayList<Long>) = Observable.create<Boolean> { t ->
        val clause = QueryHelper.generateInClause("downloads_episode_id", episodeIds)
        t.onNext(mContext.contentResolver.delete(DatabaseContract.DOWNLOADS_CONTENT_URI, clause.whereClause, clause.selectionArgs) > 0)
        t.onCompleted()
    }

    /**
     * This emits the episode id of the first matching row. When no row matches, it completes
     * without emitting, so callers see an empty stream rather than a sentinel.
     */
    fun getEpisodeIdForDownloadManagerId(downloadManagerId: Long) = Observable.create<Long> { subscriber ->
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(DatabaseContract.DOWNLOADS_CONTENT_URI, arrayOf("downloads_episode_id"), "downloads_download_id = ?", arrayOf(downloadManagerId.toString()), null)
            if (null != cursor && cursor.moveToFirst()) {
                subscriber?.onNext(cursor.longColumn("downloads_episode_id"))
            }
        } finally {
            closeResource(cursor)
        }
        subscriber?.onCompleted()
    }

    /**
     * This collects every download row for the given episodes as Download objects and emits them
     * in a single list.
     */
    private fun getDownloadsByEpisodeIds(episodeIds: ArrayList<Long>) = Observable.create<ArrayList<Download>> { t ->
        val list = ArrayList<Download>()
        val clause = QueryHelper.generateInClause("downloads_episode_id", episodeIds)
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    DatabaseContract.DOWNLOADS_CONTENT_URI,
                    null,
                    clause.whereClause,
                    clause.selectionArgs,
                    null)
            while (null != cursor && cursor.moveToNext()) {
                list.add(Download.fromCursor(cursor))
            }
        } catch (e: Exception) {
            t.onError(e)
        } finally {
            closeResource(cursor)
        }
        t.onNext(list)
        t.onCompleted()
    }

    /**
     * This emits every row of the downloads table, in any status, as one list and then completes.
     */
    fun getAllDownloads() = Observable.create<ArrayList<Download>> { t ->
        val list = ArrayList<Download>()
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    DatabaseContract.DOWNLOADS_CONTENT_URI,
                    null,
                    null,
                    null,
                    null)
            while (null != cursor && cursor.moveToNext()) {
                list.add(Download.fromCursor(cursor))
            }
            t.onNext(list)
            t.onCompleted()
        } catch (e: Exception) {
            t.onError(e)
        } finally {
            closeResource(cursor)
        }
    }

    /**
     * The lookup waits for the now-playing episode first. Asking to delete the playing episode
     * emits false and changes nothing. Otherwise the stored file is deleted and then the record.
     * The emitted value reports only whether a record was deleted; a failed file delete does not
     * change it.
     */
    fun deleteDownloadWithEpisodeId(episodeId: Long) = EpisodeModel.get(mContext).getNowPlaying().flatMap { episode ->
        Observable.create<Boolean> { t ->
            // If it is now playing episode, don't delete
            if (null != episode && episode.id == episodeId) {
                t.onNext(false)
            } else {
                var cursor: Cursor? = null
                try {
                    Timber.d("Removing download for episode %d", episodeId)
                    cursor = getDownloadByEpisodeId(episodeId, "downloads_file_path")
                    if (null != cursor && cursor.moveToFirst()) {
                        val path = cursor.stringColumn("downloads_file_path")
                        val uri = Uri.parse(path)
                        Timber.d("File to delete for episode %d %s", episodeId, uri)
                        if (FileUtils.deleteFile(uri.path!!)) {
                            Timber.d("File deleted for episode %d %s", episodeId, uri)
                        }
                        val recordsUpdate = deleteWithEpisodeId(episodeId)
                        Timber.d("Records updated %s", recordsUpdate)
                        t.onNext(recordsUpdate)
                    } else t.onNext(false)
                } finally {
                    closeResource(cursor)
                }
            }
            t.onCompleted()
        }
    }

    /**
     * Only records with status 2 (downloaded) are processed, and their files and records are
     * removed except for the now-playing episode's. After that, every plain file directly inside
     * the cache directory is deleted, except the playing file. This emits true, or false if any
     * step threw.
     */
    fun deleteAllDownloads() = with(EpisodeModel.get(mContext).getNowPlaying()) { this.map { episode ->
        val nowPlayingEpisodeId = episode?.id ?: -1L
        Timber.d("Now playing episode ID %d", nowPlayingEpisodeId)
        val downloadsToRemove = ArrayList<Long>()
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    DatabaseContract.DOWNLOADS_CONTENT_URI,
                    null,
                    "downloads_status = ?",
                    arrayOf(2.toString()),
                    null)
            var nowPlayingFile: File? = null
            while (null != cursor && cursor.moveToNext()) {
                val episodeId = cursor.longColumn("downloads_episode_id")
                val uri = Uri.parse(cursor.stringColumn("downloads_file_path"))
                // Keep the file of the episode that is playing now
                if (episodeId == nowPlayingEpisodeId) nowPlayingFile = File(uri.path!!)
                else {
                    if (FileUtils.deleteFile(uri.path!!)) {
                        Timber.d("File deleted %s", uri)
                    } else Timber.d("Unable to delete %s", uri)
                    // Remove the download record
                    downloadsToRemove.add(cursor.longColumn("downloads_episode_id"))
                }
            }
            Timber.d("Download records to remove %d", downloadsToRemove.size)
            // Deleting download records from the download table at the end
            for (episodeId in downloadsToRemove) {
                deleteWithEpisodeId(episodeId)
            }
            // Remove orphaned cache files
            val cacheFiles = getCacheDirectory().listFiles()
            // This log assumes the playing file sits in the cache directory. For example, 5 files
            // with an episode playing logs 4.
            Timber.d("Number of orphaned downloads to cleanup %d", if (nowPlayingEpisodeId == -1L) cacheFiles.size else cacheFiles.size - 1)
            cacheFiles
                    .filter { it.isFile && it != nowPlayingFile }
                    .forEach { FileUtils.deleteFile(it) }
        } catch (e: Exception) {
            Timber.d(e, "Error in deleteAllDownloads")
            return@map false
        } finally {
            closeResource(cursor)
        }
        return@map true
    }
    }

    /**
     * Records marked downloaded whose file no longer exists on disk are deleted, and the count is
     * emitted. For example, 3 downloaded rows with one missing file delete one row and emit 1.
     */
    fun cleanupDownloads() = Observable.create<Int> { t ->
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    DatabaseContract.DOWNLOADS_CONTENT_URI,
                    null,
                    "downloads_status = ?",
                    arrayOf(2.toString()),
                    null)
            var downloadsToRemove = ArrayList<Long>()
            while (null != cursor && cursor.moveToNext()) {
                val episodeId = cursor.longColumn("downloads_episode_id")
                val uri = Uri.parse(cursor.stringColumn("downloads_file_path"))
                val valid = FileUtils.fileExists(uri.path)
                if (!valid) {
                    // Remove the download record if the file is missing
                    downloadsToRemove.add(episodeId)
                }
            }

            Timber.d("There are %d download statuses to fix", downloadsToRemove.size)

            // Deleting download records from the download table at the end
            downloadsToRemove.forEach { deleteWithEpisodeId(it) }
            t.onNext(downloadsToRemove.size)
            t.onCompleted()
        } catch (e: Exception) {
            Timber.d(e, "Error in cleanupDownloads")
            t.onError(e)
        } finally {
            closeResource(cursor)
        }
    }

    /**
     * The name is the MD5 of the media URL, so the same URL always maps to the same cache file.
     */
    fun generateLocalCachedFileUri(episodeMediaUrl: String): Uri = Uri.parse("file://" + File(getCacheDirectory(), md5Hash(episodeMediaUrl))).apply {
        Timber.d("Generated %s", this)
    }

    /**
     * This has the same hashing as the cached variant but points into the download directory. The
     * URL must be non-null or the !! throws.
     */
    private fun generateLocalDownloadFileUri(episodeMediaUrl: String?): Uri = Uri.parse("file://" + File(getDownloadsDirectory(), md5Hash(episodeMediaUrl!!))).apply {
        Timber.d("Generated %s", this)}

    /**
     * Among the pending requests, those that DownloadManager reports as STATUS_FAILED are
     * cancelled one by one on the subscribing thread. The number of successful cancellations is
     * emitted.
     */
    fun cleanupFailedDownloads() = getEpisodesRequestedForDownload().map { results ->
        var downloadsCancelled = 0
        for (result in results) {
            Timber.d("Download request %s", result)
            if (result.status == DownloadManager.STATUS_FAILED) {
                Timber.d("Cancelling failed download %s", result)
                // cancelDownload emits whether deleteDownloadWithEpisodeId removed the record, so
                // a failed download of the now-playing episode is never counted.
                val success = cancelDownload(result.episodeId).toBlocking().singleOrDefault(false)
                if (success) {
                    // Each removal is reported to the app's exception logging as an IOException so
                    // that failed downloads are visible there.
                    logExceptionToApp(IOException("cleanupFailedDownloads removing failed download for id: " + result.episodeId))
                    downloadsCancelled++
                }
            }
        }
        downloadsCancelled
    }

    /**
     * Requests the download of the episode in the background. If the episode has no download record yet
     * it is inserted first, else the existing record is used.
     */
    fun requestDownload(episode: Episode, userRequested: Boolean) {
        // A heard episode is first marked unheard, which presumably keeps
        // downloadNewEpisodesEnabled from clearing it again. Only then is the download requested.
        with(if (episode.heardStatus != 0) {
            EpisodeModel.get(mContext).setEpisodeUnheard(episode.id)
        } else Observable.just(true)) {
            // This path always passes requestedForHomeswipe as true, so the charging preference is
            // ignored, and a destination failure opens the settings screen. The result is
            // fire-and-forget: work runs on a new thread, and errors are only logged.
            this.flatMap { requestDownloadForEpisode(episode, true, userRequested) }
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe({ }, { logExceptionToApp(it) })
        }

    }

    /**
     * This is the automatic path: neither flag is set, so both the Wi-Fi-only and the
     * charging-only preferences apply. It emits the DownloadManager id, or -1 when nothing was
     * enqueued.
     */
    fun downloadEpisode(episode: Episode): Observable<Long> {
        return requestDownloadForEpisode(episode, requestedForHomeswipe = false, userRequested = false)
    }

    /**
     * The flow is: resolve the final URL, then find or create the record, enqueue, store the id
     * with status 1, and notify observers of the show URI. The emitted value is the new
     * DownloadManager id, or -1 when the record was already past status 0 or the enqueue failed.
     */
    private fun requestDownloadForEpisode(episode: Episode, requestedForHomeswipe: Boolean, userRequested: Boolean) : Observable<Long> =
        Observable.just(episode).flatMap { getFinalUrlObservable(episode) }
                .flatMap { Observable.create<Long> { t ->
                    var id = -1L
                    var cursor: Cursor? = null
                    try {
                        Timber.d("Url for playback is: %s", it)
                        // A null resolved URL falls back to the episode's feed URL.
                        val url = it ?: episode.url
                        cursor = getDownloadByEpisodeId(episode.id, null)
                        if (null != cursor && cursor!!.moveToFirst()) {
                            // Perform the update only if it is not already downloaded or requested
                            val status = cursor!!.intColumn("downloads_status")
                            // Only status 0 rows are re-sent. Status 1 (requested) and status 2
                            // (downloaded) rows are left alone, which stops duplicate requests.
                            if (0 == status) {
                                val filePath = cursor!!.stringColumn("downloads_file_path")
                                id = sendDownloadRequest(episode.title, url!!, filePath, requestedForHomeswipe, userRequested)
                            } else {
                                Timber.w("Episode %d already downloaded or requested", episode.id)
                            }
                        } else {
                            // The stored is_user_requested flag comes from requestedForHomeswipe,
                            // not from userRequested. insertDownload returns null when the insert
                            // fails.
                            val path = insertDownload(episode, 0, requestedForHomeswipe)
                            if (null == path) {
                                t.onError(Throwable("Unable to add download record for episode " + episode.id))
                            } else {
                                id = sendDownloadRequest(episode.title, url!!, path, requestedForHomeswipe, userRequested)
                            }
                        }
                        // When the id is -1, the record keeps status 0, so a later request can try
                        // again with the same file path.
                        if (id != -1L) { // Store the new download id
                            updateDownloadWithEpisodeId(episode.id, 1, id)
                        }
                        // Notify that a download was requested
                        mContext.contentResolver.notifyChange(DatabaseContract.buildShowUri(episode.showId), null, false)
                    } finally {
                        closeResource(cursor)
                        t.onNext(id)
                        t.onCompleted()
                    }
                }
            }

    /**
     * Queries the download record of an episode, only the given column if one is given
     */
    fun getDownloadByEpisodeId(episodeId: Long, column: String?): Cursor? {
        // A null projection makes the provider return all columns.
        val projection = if ((column != null)) arrayOf(column) else null
        return mContext.contentResolver.query(DatabaseContract.buildEpisodeDownloadUri(episodeId), projection, null, null, null)
    }

    /**
     * A missing record is reported as status 0, the same value as a record that was never
     * requested.
     */
    fun getDownloadStatus(episodeId: Long) = Observable.create<Int> { t ->
        var cursor: Cursor? = null
        try {
            cursor = getDownloadByEpisodeId(episodeId, "downloads_status")
            if (cursor != null && cursor.moveToFirst()) {
                t.onNext(cursor.intColumn("downloads_status"))
            } else {
                t.onNext(0)
            }
            t.onCompleted()
        } catch (e: Exception) {
            t.onError(e)
        } finally {
            closeResource(cursor)
        }
    }

    /**
     * The id is read as an Int, and -1 is emitted when no record exists. cancelDownload widens it
     * back to a Long.
     */
    fun getDownloadId(episodeId: Long) = Observable.create<Int> { t ->
        var cursor: Cursor? = null
        try {
            cursor = getDownloadByEpisodeId(episodeId, "downloads_download_id")
            if (cursor != null && cursor.moveToFirst()) {
                t.onNext(cursor.intColumn("downloads_download_id"))
            } else {
                t.onNext(-1)
            }
            t.onCompleted()
        } catch (e: Exception) {
            t.onError(e)
        } finally {
            closeResource(cursor)
        }
    }

    /**
     * This emits null when the episode has no download record.
     */
    fun getEpisodeForDownload(episodeId: Long) = Observable.create<Download>{ t ->
        var download: Download? = null
        var cursor: Cursor? = null
        try {
            cursor = getDownloadByEpisodeId(episodeId, null)
            if (cursor != null && cursor.moveToFirst()) {
                download = Download.fromCursor(cursor)
            }
            t.onNext(download)
            t.onCompleted()
        } catch (e: Exception) {
            t.onError(e)
        } finally {
            closeResource(cursor)
        }
    }

    fun insertDownload(episode: Episode, status: Int, userRequested: Boolean): String? {
        val filePath = generateLocalDownloadFileUri(episode.url).toString()
        val values = ContentValues()
        values.put("downloads_episode_id", episode.id)
        values.put("downloads_file_path", filePath)
        values.put("downloads_status", status)
        values.put("downloads_is_user_requested", userRequested)
        values.put("downloads_timestamp", System.currentTimeMillis())
        return if (null == mContext.contentResolver.insert(DatabaseContract.DOWNLOADS_CONTENT_URI, values)) {
            null
        } else filePath
    }

    /**
     * Updates the status and the file path of the record with the given download id
     */
    fun updateStatusWithDownloadManagerId(downloadManagerId: Long, status: Int, filePath: String) = Observable.create<Boolean> { t ->
        val values = ContentValues()
        values.put("downloads_status", status)
        val formattedFilePath = if (!filePath.startsWith("file://")) "file://" + filePath else filePath
        values.put("downloads_file_path", formattedFilePath)
        val count = mContext.contentResolver.update(DatabaseContract.DOWNLOADS_CONTENT_URI, values, "downloads_download_id = ?", arrayOf(downloadManagerId.toString()))
        t.onNext(count> 0)
        t.onCompleted()
    }

    /**
     * A download the DownloadManager finished successfully is recorded as downloaded (2), with the file it wrote.
     */
    fun recordCompletedDownload(downloadManagerId: Long) = getDownloadResult(-1L, downloadManagerId)
            .filter { it.status == DownloadManager.STATUS_SUCCESSFUL }
            .flatMap { updateStatusWithDownloadManagerId(downloadManagerId, 2, it.filePath!!) }

    /**
     * Updates the status and the file path of the downloads row with the given id
     */
    fun updateDownloadPath(id: Long, status: Int, filePath: String) = Observable.create<Boolean> { t ->
        val values = ContentValues()
        values.put("downloads_status", status)
        values.put("downloads_file_path", if (!filePath.startsWith("file://")) "file://" + filePath else filePath)
        // This matches on the row's own id column, not on the DownloadManager id or the episode
        // id.
        t.onNext(mContext.contentResolver.update(DatabaseContract.DOWNLOADS_CONTENT_URI, values, "downloads__id = ?", arrayOf(id.toString())) > 0)
        t.onCompleted()
    }

    /**
     * This always sets the status. A downloadManagerId of -1 or less leaves the stored id
     * unchanged, so the call then changes only the status.
     */
    fun updateDownloadWithEpisodeId(episodeId: Long, status: Int, downloadManagerId: Long): Boolean {
        val values = ContentValues()
        values.put("downloads_status", status)
        if (downloadManagerId > -1) { // Only store a valid download id
            values.put("downloads_download_id", downloadManagerId)
        }
        return mContext.contentResolver.update(DatabaseContract.buildEpisodeDownloadUri(episodeId), values, null, null) > 0
    }

    /**
     * This builds and enqueues a DownloadManager request that writes into the app's download
     * directory. It returns the DownloadManager id, or -1 when the destination failed on the
     * homeswipe path or the enqueue threw.
     */
    private fun sendDownloadRequest(title: String?, downloadUrl: String, filePath: String?, requestedForHomeswipe: Boolean, userRequested: Boolean): Long {
        // Any leftover file at the target path is removed first, so the new download does not
        // collide with it.
        if (FileUtils.fileExists(filePath)) {
            Timber.d("File already exists, deleting to prevent duplicates")
            val deleteFile = FileUtils.deleteFile(filePath!!)
            Timber.d("File duplicate was deleted %s", deleteFile)
            
        }
        Timber.d("Sending download request for %s", downloadUrl)
        val uri = Uri.parse(filePath)
        val fileName = uri.lastPathSegment
        val internalUri = Uri.Builder()
                .appendEncodedPath("podcast-cache/download")
                .appendPath(fileName)
                .build()

        var uriDownloadDirFailed = false
        val request = DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle(title)
                .addRequestHeader("User-Agent", getUserAgent(mContext))
                .setAllowedNetworkTypes(if (downloadOnWifiOnly() && !userRequested) DownloadManager.Request.NETWORK_WIFI else DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverMetered(!downloadOnWifiOnly() || userRequested)
                .setVisibleInDownloadsUi(false)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        try {
            request.setDestinationInExternalFilesDir(mContext, null, internalUri.toString())
        } catch (e: SecurityException) {
            uriDownloadDirFailed = true
        } catch (e: IllegalStateException) {
            uriDownloadDirFailed = true
        }

        // The download directory can't be used, let the user change the settings
        if (uriDownloadDirFailed && requestedForHomeswipe) {
            UserPrefHelper.getInstance(mContext).mixtapeAccessEnabled = true
            with(SettingsActivity) { start(mContext) }
            return -1
        }

        // setRequiresCharging only exists from API 24, so older devices never wait for charging.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (requestedForHomeswipe) { // Don't wait for charging
                request.setRequiresCharging(false)
            } else request.setRequiresCharging(downloadWhileChargingOnly())
        }
        val downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        var downloadManagerId: Long = -1
        try {
            // Any enqueue failure is logged, and the method returns -1, which callers treat as
            // "nothing requested".
            downloadManagerId = downloadManager.enqueue(request)
        } catch (exception: Exception) {
            Timber.e(exception, "Error in sendDownloadRequest")
            logException(mContext, exception)
        }
        return downloadManagerId
    }

    /**
     * This first cancels each episode's download at DownloadManager and then deletes the rows. It
     * emits whether any row was deleted.
     */
    fun cancelMultipleDownloadRequest(episodeIds: ArrayList<Long>) =
            deleteAndCancelWithEpisodeIds(episodeIds).flatMap { deleteWithEpisodeIds(episodeIds) }

    /**
     * The source is chosen by the "shows you follow" preference. The emitted number counts every
     * id in the list, including the -1 entries for skipped or failed episodes. For example, 3 new
     * episodes with 1 in an auto-download folder emit 3.
     */
    fun downloadNewEpisodes(sinceTimeStamp: Long): Observable<Int> {
        (if (downloadNewFromShowsYouFollowEnabled()) downloadNewFromShowsYouFollow(
            sinceTimeStamp
        ) else downloadNewEpisodesForSmartFolders(sinceTimeStamp)).let { downloadObs ->
            Timber.d("Downloading new episodes add since %s", Date(sinceTimeStamp))
            return downloadObs.map { downloadIds -> downloadIds?.size ?: 0 }}
    }

    /**
     * Despite its name, this deletes the downloads of heard episodes that are not in an
     * auto-download folder. It emits true when at least one heard downloaded episode was
     * processed, whatever each deletion returned.
     */
    fun downloadNewEpisodesEnabled(): Observable<Boolean> {
        val folderModel = FolderModel.getInstance(mContext)
        return EpisodeModel.get(mContext).getHeardDownloadedEpisodes().flatMapIterable { episodes -> episodes }.filter { episode -> episode.heardStatus != 0 }
                .flatMap { episode -> folderModel.isInAutoDownloadFolder(episode).map { Pair(episode, it) } }
                // Remove the downloads of heard episodes that are not in an auto download folder
                .flatMap { pair -> if (!pair.second) deleteDownloadWithEpisodeId(pair.first.id) else Observable.just(true) }
                .toList().map { results -> results.size > 0 }
    }

    /**
     * Each episode added since the timestamp is downloaded only if it belongs to an auto-download
     * folder. Other episodes emit -1, so the list has one entry per new episode.
     */
    private fun downloadNewEpisodesForSmartFolders(sinceTimeStamp: Long): Observable<List<Long>> {
        val folderModel = FolderModel.getInstance(mContext)
        return EpisodeModel.get(mContext).getNewEpisodesSince(sinceTimeStamp).flatMapIterable { episodes -> episodes }
                .flatMap { episode -> folderModel.isInAutoDownloadFolder(episode).map { Pair(episode, it) } }
                .flatMap { pair ->
                    val episode = pair.first
                    val shouldAutoDownloadEpisode = pair.second
                    if (shouldAutoDownloadEpisode) {
                        downloadEpisode(episode)
                    } else {
                        Observable.just(-1L)
                    }
                }.toList()
    }

    /**
     * Every episode returned by getEpisodesToDownload is downloaded, with no folder check.
     */
    private fun downloadNewFromShowsYouFollow(sinceTimeStamp: Long): Observable<List<Long>> =
            EpisodeModel.get(mContext).getEpisodesToDownload(sinceTimeStamp).flatMapIterable { episodes -> episodes }
                .flatMap { episode -> this.downloadEpisode(episode) }.toList()


    /**
     * This returns true only when the query succeeds and no row stores exactly this path string. A
     * null cursor returns false, so a failed query keeps the file.
     */
    private fun isOrphaned(path: String?): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(DatabaseContract.DOWNLOADS_CONTENT_URI, arrayOf("downloads_episode_id"), "downloads_file_path = ?", arrayOf(path), null)
            return null != cursor && cursor!!.moveToFirst().not()
        } finally {
            closeResource(cursor)
        }
    }

    private fun cleanupOrphanedDownloadsImpl(downloadedFiles: Array<File>?): Int {
        downloadedFiles ?: return 0
        // Files without a download record are orphaned
        val orphanedDownloads = downloadedFiles.filter { it.isFile && isOrphaned("file://" + it)}
        Timber.d("Number of orphaned files: %d", orphanedDownloads.size)
        orphanedDownloads.isEmpty()
        var downloadsDeleted = 0
        for (abstractFile in orphanedDownloads) {
            when (FileUtils.deleteFile(abstractFile)) {
                true -> {
                    downloadsDeleted++; Timber.d(
                        "Orphaned file %s was deleted",
                        abstractFile
                    )
                }
                false -> Timber.w(
                    "Orphaned file %s was NOT deleted",
                    abstractFile
                )
            }
        }
        return downloadsDeleted
    }

    /**
     * This reads the offline-listening preference, falling back to its resource default.
     */
    fun isOfflineListeningEnabled(): Boolean = UserPrefHelper.getInstance(mContext).getBooleanPrefWithDefaultRes(R.string.key_offline_listening_enabled, R.string.setting_default_offline_listening_enabled)

    /**
     * The stored DownloadManager id is looked up and its live state fetched and logged, and then
     * the download is removed at DownloadManager. Whatever remove returns,
     * deleteDownloadWithEpisodeId then deletes the file and the record. Its result is what this
     * emits.
     */
    fun cancelDownload(episodeId: Long) = getDownloadId(episodeId).flatMap { getDownloadResult(episodeId, it!!.toLong()) }
            .map { result -> Timber.d("Download status %d", result.status)
                with(mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager) {
                    remove(result.downloadId) .also { Timber.d("Number of downloads cancelled %d", it) }.let {it > 0 } }
            }
            .flatMap {  _ -> deleteDownloadWithEpisodeId(episodeId) }

    /**
     * Every download found for the episodes is removed at DownloadManager. The emitted value is
     * always true and does not reflect how many were removed.
     */
    private fun deleteAndCancelWithEpisodeIds(episodeIds: ArrayList<Long>) = with(mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager) {
        getDownloadsByEpisodeIds(episodeIds)
                .map { downloads ->
                    // Cancel every download at the DownloadManager
                    downloads.forEach { remove(it.downloadId) }
                    true
                }
    }

   /**
    * A stored, non-blank final URL is reused as is. Otherwise the URL is resolved from
    * episode.url, passed to updateFinalUrl, and whatever that emits becomes the URL used by
    * requestDownloadForEpisode.
    */
   private fun getFinalUrlObservable(episode: Episode): Observable<String?> {
        return episode.finalUrl.let { finalUrl ->
            if (finalUrl.isNullOrBlank()) {
                Timber.d("Retrieving the final url")
                getFinalUrl(episode.url!!, mContext)
                        .flatMap { EpisodeModel.get(mContext).updateFinalUrl(episode.id, it) }
            } else Observable.just(episode.finalUrl)
        }
    }

    /**
     * This is a snapshot of one DownloadManager entry, tagged with an episode id. That id is
     * whatever the caller passed in, and it can be -1.
     */
    class DownloadResult {
        val episodeId: Long
        val downloadId: Long
        val filePath:String?
        val status: Int
        val bytesDownloaded: Long
        val statusReason: Int

        /**
         * This reads the DownloadManager row the cursor is positioned on. filePath is
         * DownloadManager's local URI and can be null until a file has been written.
         */
        constructor(episodeId: Long, cursor: Cursor) {
            this.episodeId = episodeId
            this.downloadId = cursor.longColumn(DownloadManager.COLUMN_ID)
            filePath = cursor.stringColumn(DownloadManager.COLUMN_LOCAL_URI)
            status = cursor.intColumn(DownloadManager.COLUMN_STATUS)
            bytesDownloaded = cursor.longColumn(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            statusReason = cursor.intColumn(DownloadManager.COLUMN_REASON)
        }

        /**
         * This is used when DownloadManager has no entry for the id. Status, bytes and reason are
         * all -1, and there is no file path.
         */
        constructor(episodeId: Long, downloadId: Long, status: Int){
            this.episodeId = episodeId
            this.downloadId = downloadId
            this.status = status
            this.filePath = null
            this.bytesDownloaded = -1
            this.statusReason = -1
        }

        override fun toString(): String {
            return "DownloadResult{" +
                    "mEpisodeId=" + episodeId +
                    ", mDownloadId=" + downloadId +
                    ", mBytesDownloaded=" + bytesDownloaded +
                    ", mUri='" + filePath + '\''.toString() +
                    ", mStatus=" + status +
                    ", mReason=" + statusReason +
                    '}'.toString()
        }
    }

    /**
     * This always emits exactly one result and then completes. An id unknown to DownloadManager
     * yields status -1 instead of an empty stream, which is why the blocking singleOrDefault
     * lookups always get a value.
     */
    fun getDownloadResult(episodeId: Long, downloadId: Long) = Observable.create<DownloadResult> { t ->
        with(mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager) {
            var cursor: Cursor? = null
            try {
                cursor = query(DownloadManager.Query().setFilterById(downloadId))
                if (cursor != null && cursor.moveToFirst()) {
                    t.onNext(DownloadResult(episodeId, cursor))
                } else { // Not known to the DownloadManager
                    t.onNext(DownloadResult(episodeId, downloadId, -1))
                }
            } finally {
                closeResource(cursor)
            }
            t.onCompleted()
        }
    }


}
