/*
 * Stores and reads folder rows through the app's content provider, converting each row between a
 * ContentValues, a Bundle, a Cursor and a Folder or CustomFolder. Rows whose filters_type is 4, 7
 * or 99 become CustomFolder with episode filters, program ids and parent OPML data; any other type
 * becomes a plain Folder. Most queries run inside Observable.create, emit one item, then complete,
 * and each closes its cursor when done. The nested loaders wrap these queries for screens: each
 * caches its last result, skips delivery once abandoned, and reloads only when it has nothing
 * cached. FolderContentLoader chooses by folder type and id where a folder's contents come from,
 * and FolderContentAdapterCursorLoader returns a live cursor that reloads when its content
 * observer fires.
 */
package com.bridabex.android.model

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import androidx.core.os.CancellationSignal
import androidx.core.os.OperationCanceledException
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.CursorLoader
import com.bridabex.android.R
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Folder
import com.bridabex.android.model.`object`.Highlight
import com.bridabex.android.model.`object`.OpmlContent
import com.bridabex.android.model.`object`.OpmlContentSection
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.closeResource
import com.bridabex.android.util.getBooleanColumn
import com.bridabex.android.util.getIntColumn
import com.bridabex.android.util.getLongColumn
import com.bridabex.android.util.getStringColumn
import com.bridabex.android.util.getStringListColumn
import com.bridabex.android.util.joinWithComma
import timber.log.Timber
import rx.Observable
import java.util.Collections

/**
 * The constructor is private, so code outside this class goes through getInstance; the nested
 * loaders can call it directly because they are declared inside.
 */
class FolderModel private constructor(private val context: Context) {
    companion object {

        @JvmStatic
        fun getInstance(context: Context): FolderModel {
            // No instance is cached: each call builds a new FolderModel over the application
            // context, so an Activity passed in is not retained.
            return FolderModel(context.applicationContext)
        }

        /**
         * Builds the column map used for provider inserts and updates. The id goes in only when
         * includeId is set, so an insert can let the provider assign one.
         */
        fun toContentValues(folder: Folder, includeId: Boolean): ContentValues {
            val values = ContentValues()

            if (includeId)
                values.put("filters__id", folder.id)

            // A null or empty title is left out entirely, so an update keeps the stored title
            // rather than blanking it.
            if (folder.title != null && folder.title!!.isNotEmpty()) values.put("filters_title", folder.title)

            values.put("filters_type", folder.type)
            values.put("filters_order", folder.homeOrder)
            values.put("filters_userCreated", folder.userCreated)
            values.put("filters_home_display_type", folder.homeDisplayType)
            values.put("filters_visible_home", folder.homeVisible)

            // only custom folders have these fields
            if (folder is CustomFolder) {
                // The program id list is stored as one joined string; the LIKE queries below
                // search inside that string.
                values.put("filters_program_ids", folder.programs.joinWithComma())
                values.put("filters_parent_opml_url", folder.parentOpmlUrl)
                values.put("filters_parent_opml_slug", folder.parentOpmlSlug)
                values.put("filters_parent_opml_title", folder.parentOpmlTitle)

                values.put("filters_min_duration", folder.minDuration)
                values.put("filters_max_duration", folder.maxDuration)
                values.put("filters_offline_only", folder.offlineOnly)
                values.put("filters_unheard_only", folder.unheardOnly)
                values.put("filters_partial_only", folder.partialOnly)
                values.put("filters_heard_only", folder.heardOnly)
                values.put("filters_followed_only", folder.followedOnly)
                values.put("filters_always_keep_episodes", folder.alwaysKeepEpisodes)
                values.put("filters_auto_queue", folder.autoQueue)
                values.put("filters_auto_download", folder.autoDownload)
                values.put("filters_notify_new_episodes", folder.notifyNewEpisodes)
                values.put("filters_sort_order", folder.sortOrder)
            }

            return values
        }

        /**
         * Mirrors toContentValues with Bundle keys equal to the column names, so fromBundle can
         * rebuild the folder; the id is always included here.
         */
        fun toBundle(folder: Folder): Bundle {
            val bundle = Bundle()
            bundle.putLong("filters__id", folder.id)
            bundle.putString("filters_title", folder.title)
            bundle.putInt("filters_type", folder.type)
            bundle.putInt("filters_order", folder.homeOrder)
            bundle.putBoolean("filters_userCreated", folder.userCreated)
            bundle.putInt("filters_home_display_type", folder.homeDisplayType)
            bundle.putBoolean("filters_visible_home", folder.homeVisible)

            // only custom folders have these fields
            if (folder is CustomFolder) {
                bundle.putString("filters_title", folder.title)

                bundle.putString("filters_parent_opml_url", folder.parentOpmlUrl)
                bundle.putString("filters_parent_opml_slug", folder.parentOpmlSlug)
                bundle.putString("filters_parent_opml_title", folder.parentOpmlTitle)

                bundle.putInt("filters_min_duration", folder.minDuration)
                bundle.putInt("filters_max_duration", folder.maxDuration)
                bundle.putBoolean("filters_offline_only", folder.offlineOnly)
                bundle.putBoolean("filters_unheard_only", folder.unheardOnly)
                bundle.putBoolean("filters_partial_only", folder.partialOnly)
                bundle.putBoolean("filters_heard_only", folder.heardOnly)
                bundle.putBoolean("filters_followed_only", folder.followedOnly)
                bundle.putBoolean("filters_always_keep_episodes", folder.alwaysKeepEpisodes)
                bundle.putBoolean("filters_auto_queue", folder.autoQueue)
                bundle.putBoolean("filters_auto_download", folder.autoDownload)
                bundle.putBoolean("filters_notify_new_episodes", folder.notifyNewEpisodes)
                bundle.putInt("filters_sort_order", folder.sortOrder)
                // The list is copied into an ArrayList because putStringArrayList takes that type.
                bundle.putStringArrayList("filters_program_ids", ArrayList(folder.programs))
            }

            return bundle
        }

        /**
         * Types 4, 99 and 7 become CustomFolder, matching the split in fromCursor. A missing key
         * reads as 0, false or null, so a bundle without filters_type gives type 0 and a plain
         * Folder.
         */
        fun fromBundle(bundle: Bundle): Folder {
            // create a standard folder
            if (bundle.getInt("filters_type") != 4 &&
                    bundle.getInt("filters_type") != 99 &&
                    bundle.getInt("filters_type") != 7) {
                // Only the base fields are read for standard folders; custom keys present in the
                // bundle are ignored.
                return Folder(
                        bundle.getLong("filters__id"), bundle.getString("filters_title"),
                        bundle.getInt("filters_order"), bundle.getBoolean("filters_userCreated"),
                        bundle.getInt("filters_home_display_type"), bundle.getBoolean("filters_visible_home"),
                        bundle.getInt("filters_type")
                )
            } else {
                // get all the custom folder fields
                return CustomFolder(
                        bundle.getLong("filters__id"), bundle.getString("filters_title"),
                        bundle.getInt("filters_sort_order"), bundle.getInt("filters_min_duration"),
                        bundle.getInt("filters_max_duration"), bundle.getBoolean("filters_offline_only"),
                        bundle.getBoolean("filters_unheard_only"), bundle.getBoolean("filters_partial_only"),
                        bundle.getBoolean("filters_heard_only"), bundle.getBoolean("filters_auto_download"),
                        bundle.getBoolean("filters_auto_queue"), bundle.getBoolean("filters_always_keep_episodes"),
                        bundle.getBoolean("filters_notify_new_episodes"), bundle.getBoolean("filters_followed_only"),
                        bundle.getStringArrayList("filters_program_ids")?.toList() ?: arrayListOf(),
                        bundle.getString("filters_parent_opml_url"), bundle.getString("filters_parent_opml_slug"),
                        bundle.getString("filters_parent_opml_title"), bundle.getInt("filters_type"),
                        bundle.getInt("filters_order"), bundle.getBoolean("filters_userCreated"),
                        bundle.getInt("filters_home_display_type"), bundle.getBoolean("filters_visible_home")
                )
            }
        }

        /**
         * Both limits are 5; FolderContentLoader picks maxLimit when grouping by show and
         * defaultLimit otherwise, and several sources use them directly.
         */
        val defaultLimit: Int = 5
        val maxLimit: Int = 5

        /**
         * Every read in this class turns rows into objects through this method. Rows of type 99, 7
         * or 4 become CustomFolder with all filter columns read; any other type reads only the
         * base columns. Callers that cast the result to CustomFolder depend on their query picking
         * one of those types.
         */
        fun fromCursor(cursor: Cursor): Folder {
            val folderType = cursor.getIntColumn("filters_type")
            if (folderType == 99 ||
                    folderType == 7 ||
                    folderType == 4) {
                return CustomFolder(
                        cursor.getLongColumn("filters__id"), cursor.getStringColumn("filters_title"),
                        cursor.getIntColumn("filters_sort_order"), cursor.getIntColumn("filters_min_duration"),
                        cursor.getIntColumn("filters_max_duration"), cursor.getBooleanColumn("filters_offline_only"),
                        cursor.getBooleanColumn("filters_unheard_only"), cursor.getBooleanColumn("filters_partial_only"),
                        cursor.getBooleanColumn("filters_heard_only"), cursor.getBooleanColumn("filters_auto_download"),
                        cursor.getBooleanColumn("filters_auto_queue"), cursor.getBooleanColumn("filters_always_keep_episodes"),
                        cursor.getBooleanColumn("filters_notify_new_episodes"), cursor.getBooleanColumn("filters_followed_only"),
                        cursor.getStringListColumn("filters_program_ids"),
                        cursor.getStringColumn("filters_parent_opml_url"), cursor.getStringColumn("filters_parent_opml_slug"),
                        cursor.getStringColumn("filters_parent_opml_title"), cursor.getIntColumn("filters_type"),
                        cursor.getIntColumn("filters_order"), cursor.getBooleanColumn("filters_userCreated"),
                        cursor.getIntColumn("filters_home_display_type"), cursor.getBooleanColumn("filters_visible_home")
                )
            } else {
                return Folder(cursor.getLongColumn("filters__id"), cursor.getStringColumn("filters_title"),
                        cursor.getIntColumn("filters_order"), cursor.getBooleanColumn("filters_userCreated"),
                        cursor.getIntColumn("filters_home_display_type"), cursor.getBooleanColumn("filters_visible_home"),
                        cursor.getIntColumn("filters_type"))
            }
        }
    }

    /**
     * Returns the rows flagged visible on home except type 99, in ascending filters_order; type 99
     * rows are fetched separately by getStationsForHome.
     */
    fun getHomeFolders(): List<Folder> {
        val folders = mutableListOf<Folder>()
        var cursor: Cursor? = null
        try {
            // The two arguments bind in order: "1" to filters_visible_home and "99" to
            // filters_type.
            cursor = context.contentResolver.query(
                    DatabaseContract.FILTERS_URI, null, "filters_visible_home = ? AND filters_type != ?", arrayOf("1", "99"), "filters_order ASC")
            cursor?.let {
                while (cursor.moveToNext()) {
                    folders += fromCursor(cursor)
                }
            }
        } finally {
            // Runs whether the loop finishes or throws, so the cursor is closed on every path; an
            // exception still leaves the method.
            closeResource(cursor)
        }
        return folders
    }

    /**
     * getCustomFolder logs and swallows its own query errors, so a failed lookup arrives here as a
     * null item followed by completion.
     */
    fun getCustomFolderRx(id: Long): Observable<CustomFolder?> = Observable.create { subscriber ->
        try {
            subscriber.onNext(getCustomFolder(id))
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    /**
     * Emits the folder with this id, or null when the provider returns no row or no cursor. If
     * more than one row came back, the last one would win.
     */
    fun getFolder(id: Long): Observable<Folder> {
        return Observable.create { subscriber ->
            var folder: Folder? = null
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        DatabaseContract.filterUri(id), null, null, null, null
                )
                cursor?.let {
                    while (cursor.moveToNext()) {
                        folder = fromCursor(cursor)
                    }
                }
                subscriber.onNext(folder)
                subscriber.onCompleted()
            } catch (e: Exception) {
                // Errors are logged and passed on through onError; the finally block still closes
                // the cursor.
                Timber.e(e, "Error in getFolder")
                subscriber.onError(e)
            } finally {
                closeResource(cursor)
            }
        }
    }

    /**
     * Shared by the should* checks below. It reads rows until one whose parsed program id list
     * holds programId as a whole entry, and returns true at the first such row. A null cursor or
     * one with no rows gives false.
     */
    private fun anyRowListsProgram(cursor: Cursor?, programId: String): Boolean {
        if (cursor == null) return false
        while (cursor.moveToNext()) {
            if (cursor.getStringListColumn("filters_program_ids").contains(programId)) return true
        }
        return false
    }

    /**
     * The LIKE pattern matches any text containing programId, so a row whose stored list only
     * holds a longer id with the same digits (such as "112" when programId is "12") also comes
     * back and is rejected by anyRowListsProgram.
     */
    fun shouldAutoQueue(programId: String): Observable<Boolean> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        DatabaseContract.FILTERS_URI, arrayOf("filters__id", "filters_program_ids"), "filters_program_ids LIKE ? AND filters_auto_queue = 1", arrayOf("%$programId%"), null)
                // The result is true when at least one folder whose id list holds programId as an
                // entry has auto-queue on. An empty or null cursor gives false.
                subscriber.onNext(anyRowListsProgram(cursor, programId))
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.e(e, "Error in shouldAutoQueue")
                subscriber.onError(e)
            } finally {
                closeResource(cursor)
            }
        }
    }

    /**
     * Emits one more than the highest filters_order among home-visible folders, for placing a new
     * folder last. With a top order of 4 the loop runs once and emits 5; with no visible folders
     * it emits -1.
     */
    fun getNextOrderValue(): Observable<Int> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        DatabaseContract.FILTERS_URI, arrayOf("filters_order"),
                        "filters_visible_home = 1",
                        null, "filters_order DESC" + " LIMIT 1")
                var i = -1
                cursor?.let {
                    while (cursor.moveToNext()) {
                        i = cursor.getIntColumn("filters_order")
                        ++i
                    }
                }
                subscriber.onNext(i)
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.e(e, "Error in getNextOrderValue")
                subscriber.onError(e)
            } finally {
                closeResource(cursor)
            }
        }
    }

    /**
     * Same lookup as shouldAutoQueue, but keyed on filters_auto_download: true when any folder
     * with that flag set lists programId as an exact entry.
     */
    fun shouldAutoDownload(programId: String): Observable<Boolean> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        DatabaseContract.FILTERS_URI, arrayOf("filters__id", "filters_program_ids"), "filters_program_ids LIKE ? AND filters_auto_download = 1", arrayOf("%$programId%"), null)
                subscriber.onNext(anyRowListsProgram(cursor, programId))
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.e(e, "Error in shouldAutoDownload")
                subscriber.onError(e)
            } finally {
                closeResource(cursor)
            }
        }
    }

    /** True when the episode's show is in a folder that downloads new episodes. */
    fun isInAutoDownloadFolder(episode: Episode): Observable<Boolean> = episode.programId?.let { shouldAutoDownload(it) } ?: Observable.just(false)

    /**
     * Emits the type 99 folders flagged visible on home, in provider order; every row read here is
     * type 99, which fromCursor always returns as CustomFolder, so the cast holds.
     */
    fun getStationsForHome(): Observable<List<CustomFolder>> = Observable.create { subscriber ->
        val folders = ArrayList<CustomFolder>()
        try {
            val cursor = context.contentResolver.query(
                    DatabaseContract.FILTERS_URI,
                    null,
                    "filters_type = ? AND filters_visible_home = ?",
                    arrayOf(99.toString(), "1"),
                    null)

            cursor?.let {
                while (cursor.moveToNext()) {
                    val folder = fromCursor(cursor) as CustomFolder
                    folders.add(folder)
                }
            }

            // The cursor is closed before the list is emitted; an exception earlier in the block
            // goes straight to onError.
            closeResource(cursor)
            subscriber.onNext(folders)
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    /**
     * True when a folder with filters_always_keep_episodes set lists programId as an exact entry;
     * the LIKE filter only narrows rows before that check.
     */
    fun shouldKeepDownload(programId: String): Observable<Boolean> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        DatabaseContract.FILTERS_URI, arrayOf("filters__id", "filters_program_ids"), "filters_program_ids LIKE ? AND filters_always_keep_episodes = 1", arrayOf("%$programId%"), null)
                subscriber.onNext(anyRowListsProgram(cursor, programId))
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.e(e, "Error in shouldKeepDownload")
                subscriber.onError(e)
            } finally {
                closeResource(cursor)
            }
        }
    }

    /**
     * True when a folder with filters_notify_new_episodes set lists programId as an exact entry; a
     * null or empty cursor emits false.
     */
    fun shouldNotify(programId: String): Observable<Boolean> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        DatabaseContract.FILTERS_URI, arrayOf("filters__id", "filters_program_ids"), "filters_program_ids LIKE ? AND filters_notify_new_episodes = 1", arrayOf("%$programId%"), null)
                subscriber.onNext(anyRowListsProgram(cursor, programId))
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.e(e, "Error in shouldNotify")
                subscriber.onError(e)
            } finally {
                closeResource(cursor)
            }
        }
    }

    /**
     * getFolders runs at once on the calling thread when this is called, not when the Observable
     * is subscribed; the list is then emitted as a single item.
     */
    fun getFoldersObservable(userCreated: Boolean, programId: String? = null, excludeShowType: Boolean = true): Observable<List<Folder>> {
        return Observable.just(getFolders(userCreated, programId, excludeShowType))
    }

    /**
     * For every folder whose stored id text contains programId, removes the first matching entry
     * from a copy of its list and writes the folder back. toList waits until every update
     * completes, then the result maps to true, which is also what an empty match gives.
     */
    fun removePodcastFromAnyFolder(programId: String): Observable<Boolean> {
        return getFoldersContainingPodcast(programId)
                .flatMapIterable { it }
                .flatMap {
                    // The cast assumes every matching row is a CustomFolder; fromCursor returns a
                    // plain Folder for types other than 4, 7 and 99.
                    val folder = it as CustomFolder
                    folder.programs = folder.programs.toMutableList().apply {
                        remove(programId)
                    }
                    updateFolder(folder)
                }
                .toList()
                .map { true }
    }

    /**
     * Returns folders with the given userCreated flag in ascending filters_order. When programId
     * is given, folders that already list it as an entry are dropped; with excludeShowType, type 7
     * rows are dropped in the query.
     */
    fun getFolders(userCreated: Boolean, programId: String? = null, excludeShowType: Boolean = true): List<Folder> {
        val folders: MutableList<Folder> = mutableListOf()
        var cursor: Cursor? = null
        try {
            // filter by whether the user created the folder
            var filters = "filters_userCreated = ?"
            // Only one placeholder is ever used, so this list always holds the single userCreated
            // value "1" or "0".
            val selectionArgs = mutableListOf(if (userCreated) "1" else "0")

            // leave out the folders that already contain the podcast
            if (programId != null) {
                // Folders without an id list are left out here, and folders whose list holds
                // programId as an entry are skipped while reading rows.
                filters = "$filters AND filters_program_ids IS NOT NULL"
            }

            if (excludeShowType) {
                // The type is written into the selection as a literal, so selectionArgs still
                // lines up with the single placeholder.
                filters = "$filters AND filters_type != '7'"
            }

            cursor = context.contentResolver.query(
                    DatabaseContract.FILTERS_URI,
                    null,
                    filters,
                    selectionArgs.toTypedArray(),
                    "filters_order ASC")

            cursor?.let {
                while (cursor.moveToNext()) {
                    val folder = fromCursor(cursor)
                    // Only CustomFolder rows carry a program list, so plain folders always pass
                    // this check.
                    if (programId != null && folder is CustomFolder && folder.programs.contains(programId)) continue
                    folders.add(folder)
                }
            }
        } finally {
            // Runs on both the normal and the failing path; query errors are not caught here and
            // reach the caller.
            closeResource(cursor)
        }
        return folders
    }

    /**
     * Emits every type 99 folder whether or not it is shown on home, unlike getStationsForHome.
     */
    fun getStations(): Observable<ArrayList<CustomFolder>> {
        return Observable.create { subscriber ->
            val stations = ArrayList<CustomFolder>()
            try {
                val cursor = context.contentResolver.query(
                        DatabaseContract.FILTERS_URI,
                        null,
                        "filters_type = ?",
                        arrayOf(99.toString()),
                        null)

                cursor?.let {
                    while (cursor.moveToNext()) {
                        val station = fromCursor(cursor) as CustomFolder
                        stations.add(station)
                    }
                }

                // Closed before emitting; if reading throws, control jumps to onError.
                closeResource(cursor)
                subscriber.onNext(stations)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /**
     * An OPML file has no slug, so lookups for it match on url, or on title when url is empty.
     */
    fun insertStationFolderFromOpmlFile(opmlFile: OpmlContent): Observable<Long> {
        return insertStationFolderFromOpml(null, opmlFile.url, opmlFile.title);
    }

    fun insertStationFolderFromOpmlSection(opmlSection: OpmlContentSection): Observable<Long> {
        return insertStationFolderFromOpml(opmlSection.slug, opmlSection.url, opmlSection.title);
    }

    /**
     * Emits the id of the existing station folder that matches the OPML data, or creates one and
     * emits the new id. The creation blocks inside map, so it runs on whatever thread this
     * Observable is subscribed on.
     */
    private fun insertStationFolderFromOpml(slug: String?, url: String?, title: String?): Observable<Long> {
        return getStationFolderForOpml(slug, url, title).map {
            if (it != null) {
                return@map it.id;
            }

            // station folder doesn't exist, time to create one
            return@map createStationFolderFromOpml(slug, url, title).toBlocking().first();
        }
    }

    // observable to get the custom folder for the given opml data
    private fun getStationFolderForOpml(slug: String?, url: String?, title: String?) = Observable.create<CustomFolder?> { subscriber ->
        try {
            var cursor: Cursor? = null;
            var selection: String?
            var selectionArgs: Array<String?>;

            if (slug != null && slug.isNotEmpty()) {
                selection = "filters_parent_opml_slug = ?"
                selectionArgs = arrayOf(slug)
            } else if (url != null && url.isNotEmpty()) {
                selection = "filters_parent_opml_url = ?"
                selectionArgs = arrayOf(url)
            } else {
                selection = "filters_parent_opml_title = ?"
                selectionArgs = arrayOf(title!!)
            }

            cursor = context.contentResolver.query(
                    DatabaseContract.FILTERS_URI,
                    null,
                    selection,
                    selectionArgs,
                    null)

            // When several rows match, the last one read is emitted; no rows gives null.
            var folder: CustomFolder? = null;
            cursor?.let {
                while (cursor.moveToNext()) {
                    folder = fromCursor(cursor) as CustomFolder
                }
            }

            closeResource(cursor)
            subscriber.onNext(folder)
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    fun getStationFolderForOpmlFile(opmlFile: OpmlContent) = getStationFolderForOpml(null, opmlFile.url, opmlFile.title)

    fun getStationFolderForOpmlSection(opmlSection: OpmlContentSection) = getStationFolderForOpml(opmlSection.slug, opmlSection.url, opmlSection.title)

    // observable to create a new station folder for the given opml data
    private fun createStationFolderFromOpml(opmlSlug: String?, opmlUrl: String?, opmlTitle: String?) = Observable.create<Long> { subscriber ->
        try {
            val folder = CustomFolder(title = opmlTitle, type = 99, userCreated = false, homeVisible = false);
            // Each parent field is set only when its value is non-empty; the others keep the
            // CustomFolder constructor defaults.
            if (opmlSlug != null && opmlSlug.length > 0) {
                folder.parentOpmlSlug = opmlSlug;
            }
            if (opmlUrl != null && opmlUrl.length > 0) {
                folder.parentOpmlUrl = opmlUrl;
            }
            if (opmlTitle != null && opmlTitle.length > 0) {
                folder.parentOpmlTitle = opmlTitle;
            }

            val values = folder.toContentValues()

            val uri = context.contentResolver.insert(DatabaseContract.FILTERS_URI, values)
            // parseId reads the trailing id from the returned uri; it throws if that segment is
            // not a number, which reaches onError.
            val id = ContentUris.parseId(uri)

            subscriber.onNext(id)
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    /**
     * Reads the folder with this id and returns it as a CustomFolder, or null when there is no
     * row. Any exception, including a failed cast when the row is a plain Folder, is logged and
     * yields null rather than reaching the caller.
     */
    fun getCustomFolder(id: Long): CustomFolder? {
        var customFolder: CustomFolder? = null
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                    DatabaseContract.filterUri(id),
                    null,
                    null,
                    null,
                    null
            )
            cursor?.let {
                while (cursor.moveToNext()) {
                    customFolder = fromCursor(cursor) as CustomFolder
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in getFolder")
        } finally {
            closeResource(cursor)
        }
        return customFolder
    }

    /**
     * Matches type 7 rows whose whole stored id text equals programId, so only a folder listing
     * exactly that one program qualifies; the first such row is returned, null if none. Query
     * errors propagate to the caller after the cursor is closed.
     */
    fun getFolderForPodcast(programId: String): CustomFolder? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                    DatabaseContract.FILTERS_URI,
                    null,
                    "filters_type = 7 AND filters_program_ids = ?",
                    arrayOf(programId),
                    null)
            return if (cursor != null && cursor.moveToFirst()) {
                fromCursor(cursor) as CustomFolder
            } else {
                null
            }
        } finally {
            closeResource(cursor)
        }
    }

    /**
     * An id of 0 or less means the folder is new: it gets the next home order, which overwrites
     * homeOrder on the passed object, then is inserted, emitting true when the new id is positive.
     * Any other id is written with updateFolder.
     */
    fun upsertFolder(customFolder: CustomFolder): Observable<Boolean> {
        return if (customFolder.id <= 0) {
            getNextOrderValue()
                    .map { customFolder.apply { this.homeOrder = it } }
                    .flatMap { orderedFolder ->
                        addFolder(orderedFolder).map { it > 0 }
                    }
        } else {
            updateFolder(customFolder)
        }
    }

    /**
     * Uses getFolders' defaults, so type 7 folders are not counted and no program filter is
     * applied.
     */
    fun getFolderCount(userCreated: Boolean): Observable<Int> {
        return getFoldersObservable(userCreated)
                .map { folders -> folders.size }
    }

    /**
     * Matches on the LIKE substring only and does not check the parsed list, so a folder whose
     * text holds a longer id containing programId is also returned.
     */
    fun getFoldersContainingPodcast(programId: String): Observable<List<Folder>> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val folders = mutableListOf<Folder>()
                cursor = context.contentResolver.query(
                        DatabaseContract.FILTERS_URI,
                        null,
                        "filters_program_ids LIKE ?",
                        arrayOf("%$programId%"),
                        null)
                cursor?.let {
                    while (cursor.moveToNext()) {
                        val folder = fromCursor(cursor)
                        folders += folder
                    }
                }

                subscriber.onNext(folders)
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.e(e, "Error in getFoldersContainingPodcast")
                subscriber.onError(e)
            } finally {
                closeResource(cursor)
            }
        }
    }

    /**
     * Inserts the folder's column map and emits the new row id. There is no try/catch here, so a
     * failed insert or unparsable uri surfaces as an exception thrown during subscription.
     */
    fun addFolder(customFolder: CustomFolder): Observable<Long> = Observable.create { subscriber ->
        val uri = context.contentResolver.insert(DatabaseContract.FILTERS_URI, customFolder.toContentValues())
        val id = ContentUris.parseId(uri)

        subscriber.onNext(id)
        subscriber.onCompleted()
    }

    /**
     * Changes only the home visibility column of the one row, leaving the folder's other fields as
     * stored; emits true when at least one row changed.
     */
    fun updateStationShownInHome(folderId: Long, show: Boolean) = Observable.create<Boolean> { subscriber ->
        try {
            val values = ContentValues()
            values.put("filters_visible_home", show)
            val numRows = context.contentResolver.update(DatabaseContract.filterUri(folderId), values, null, null)

            subscriber.onNext(numRows > 0)
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    /**
     * Writes all of the folder's columns to its row; emits true when the provider reports at least
     * one changed row.
     */
    fun updateFolder(customFolder: Folder): Observable<Boolean> = Observable.create { subscriber ->
        if (customFolder.id <= 0) {
            subscriber.onError(Throwable("Filter ID must be greater than 0 to update it"))
        } else {
            val updated = context.contentResolver.update(
                    DatabaseContract.filterUri(customFolder.id),
                    customFolder.toContentValues(),
                    null,
                    null) > 0

            subscriber.onNext(updated)
        }
        subscriber.onCompleted()
    }

    /**
     * An id of 0 or less is not sent to the provider; false is emitted instead.
     */
    fun deleteFolder(id: Long): Observable<Boolean> = Observable.create { subscriber ->
        if (id <= 0) {
            subscriber.onNext(false)
        } else {
            subscriber.onNext(context.contentResolver.delete(DatabaseContract.filterUri(id), null, null) > 0)
        }
        subscriber.onCompleted()
    }

    /**
     * Zips six single-value sources into one list of highlights, in the order new, featured,
     * resume, rediscover, featured playlist, featured show, leaving out any that are null.
     */
    fun getHighlights(): List<Highlight> {
        val highlights: MutableList<Highlight> = ArrayList()
        val repo = EpisodeRepository.create(context);
        val featuredRepo = FeaturedOpmlModel.getInstance(context)
        // zip calls the combiner once per set of items, one from each source; if any source emits
        // nothing, no highlights are added.
        Observable.zip(
                repo.getUnheardEpisodeFromRandomShows(),
                repo.getFeaturedEpisode(),
                repo.getLastListenedRecent(),
                repo.getRediscoveryEpisode(null),
                featuredRepo.getFeaturedPlaylist(),
                featuredRepo.getFeaturedShow(),
                { newEpisode, featuredEpisode, resumeNewEpisode, rediscoveredEpisode, featuredPlaylist, featuredShow ->
                    // the highlights are added to the outer list directly
                    val result = ArrayList<Highlight>()
                    if (newEpisode != null) {
                        val displayTitle = context.getString(R.string.highlight_new_episode)
                        highlights.add(Highlight(newEpisode, displayTitle))
                    }
                    if (featuredEpisode != null) {
                        val displayTitle = context.getString(R.string.highlight_featured_episode)
                        highlights.add(Highlight(featuredEpisode, displayTitle))
                    }
                    if (resumeNewEpisode != null) {
                        val displayTitle = context.getString(R.string.highlight_resume_new)
                        highlights.add(Highlight(resumeNewEpisode, displayTitle))
                    }
                    if (rediscoveredEpisode != null) {
                        val displayTitle = context.getString(R.string.highlight_rediscover)
                        highlights.add(Highlight(rediscoveredEpisode, displayTitle))
                    }
                    if (featuredPlaylist != null) {
                        val displayTitle = context.getString(R.string.highlight_featured_playlist)
                        highlights.add(Highlight(featuredPlaylist, displayTitle))
                    }
                    if (featuredShow != null) {
                        val displayTitle = context.getString(R.string.highlight_featured_show)
                        highlights.add(Highlight(featuredShow, displayTitle))
                    }
                    // The combiner returns this empty list, so the addAll in subscribe adds
                    // nothing; the highlights come only from the adds above.
                    result
                })
                .subscribe { highlights.addAll(it) }

        // This returns as soon as subscribe returns, so it holds only highlights whose sources
        // emitted before then.
        return highlights
    }

    /**
     * Loads the folder, appends programId to a copy of its list when it is a CustomFolder not
     * already listing it, and writes it back. Any other case emits false without writing.
     */
    fun addPodcastToFolder(id: Long, programId: String): Observable<Boolean> {
        return getFolder(id).flatMap {folder ->
            if (folder != null && folder is CustomFolder) {
                if (!folder.programs.contains(programId)) {
                    folder.programs = ArrayList<String>(folder.programs).apply {
                        add(programId)
                    }

                    return@flatMap updateFolder(folder)
                }
            }

            // not a custom folder or already contains the given podcast, nothing to do here
            return@flatMap Observable.just(false);
        }
    }

    /**
     * Builds the sort clause for a folder's contents and returns the matching cursor. A
     * sortOverride above -1 replaces the folder's sortOrder. With sortOverride -1, sortOrder 2,
     * groupByShow false and limit 5, the clause is "episodes_play_order ASC LIMIT 5".
     */
    fun getCursorForFolder(folder: CustomFolder, groupByShow: Boolean, limit: Int = -1, sortOverride: Int = -1, isPlayList: Boolean = false, podcastId: Long? = -1L, season: Int? = -1): Cursor {
        val uri = DatabaseContract.folderUri(folder, groupByShow);

        // Only order values 0 to 3 are handled; anything else reaches the else branch and throws
        // IllegalStateException.
        val order = if (sortOverride > -1) {
            sortOverride
        } else {
            folder.sortOrder
        }

        var sortingString: String = when (order) {
            // Order 0 is newest first and 1 oldest first; grouped views sort by podcast date,
            // playlists by when the episode was added, and other lists by publish date.
            0 -> if (groupByShow) {
                "podcasts_last_published_at DESC"
            } else if (isPlayList) {
                "episodes_src_added_at DESC"
            } else {
                "episodes_published_at DESC"
            }
            1 -> if (groupByShow) {
                "podcasts_last_published_at ASC"
            } else if (isPlayList) {
                "episodes_src_added_at ASC"
            } else {
                "episodes_published_at ASC"
            }
            2 -> if (groupByShow) {
                "default_order ASC"
            } else {
                "episodes_play_order ASC"
            }
            3 -> "podcasts_title ASC"
            else -> throw IllegalStateException()
        }
        // A limit of -1 or less adds no LIMIT clause, so all rows come back.
        if (limit > -1) sortingString += " LIMIT $limit"

        // Only when both podcastId and season are set to real values does the query narrow to one
        // season through EpisodeModel, reusing the same sort clause; this blocks until that result
        // arrives.
        if (podcastId != null && podcastId != -1L && season != null && season != -1) {
            return EpisodeModel.get(context).getEpisodesForSeason(podcastId, season,
                    folder, groupByShow, sortingString).toBlocking().first()
        }
        // The !! turns a null cursor from the provider into a NullPointerException; the caller
        // owns and must close the returned cursor.
        return context.contentResolver.query(uri, null, null, null, sortingString)!!
    }

    /**
     * Reads the folder's rows as Podcast objects when grouping by show, else as Episode objects.
     * Any Throwable is logged and the items read so far are returned, possibly an empty list.
     */
    fun processFolder(folder: CustomFolder, groupByShow: Boolean, limit: Int): List<Any> {
        val items = ArrayList<Any>()
        var cursor: Cursor? = null
        try {
            cursor = getCursorForFolder(folder, groupByShow, limit)
            while (cursor.moveToNext()) {
                if (groupByShow) {
                    items.add(Podcast.fromCursor(cursor))
                } else {
                    items.add(Episode.fromCursor(cursor))
                }
            }
        } catch (e: Throwable) {
            logExceptionToApp(e)
        } finally {
            closeResource(cursor)
        }
        return items
    }

    // loader to find the station folder for an opml file or section
    class OpmlStationLoader(context: Context, sourceOpmlFile: OpmlContent? = null, sourceOpmlSection: OpmlContentSection? = null) : AsyncTaskLoader<CustomFolder>(context) {
        private val sourceOpmlFile: OpmlContent? = sourceOpmlFile;
        private val sourceOpmlSection: OpmlContentSection? = sourceOpmlSection;
        private var cachedFolder: CustomFolder? = null;

        override fun deliverResult(data: CustomFolder?) {
            // A request to cancel loading was made, we won't deliver a result
            if (isAbandoned) {
                return;
            }

            // Caching before the started check lets a later onStartLoading deliver the same result
            // without a reload.
            cachedFolder = data;

            // Check if this loader is currently started, finishing loading if necessary
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onReset() {
            onStopLoading()

            // Release the data we have cached
            if (cachedFolder != null) {
                cachedFolder = null
            }
        }

        override fun onStartLoading() {
            // Check if we have a cache we can deliver, then deliver it. Otherwise force a reload
            cachedFolder?.let { deliverResult(it) } ?: run { forceLoad() }
        }

        override fun loadInBackground(): CustomFolder? {
            if (sourceOpmlFile == null && sourceOpmlSection == null) {
                // At least one source must be given; with neither, the background load throws.
                throw IllegalArgumentException("no source opml data");
            }

            if (sourceOpmlFile != null) {
                return FolderModel(context).getStationFolderForOpmlFile(sourceOpmlFile).toBlocking().first();
            } else {
                return FolderModel(context).getStationFolderForOpmlSection(sourceOpmlSection!!).toBlocking().first();
            }
        }

        companion object {
            /**
             * The id comes from the class's hash code, which stays the same while the process
             * runs, so all instances of this loader share one loader id.
             */
            val loaderId: Int = OpmlStationLoader::class.java.hashCode()
        }
    }

    /**
     * Loads every station folder, visible on home or not, and caches the list until reset.
     */
    class StationsLoader(context: Context) : AsyncTaskLoader<ArrayList<CustomFolder>>(context) {
        private var cachedStations: ArrayList<CustomFolder>? = null

        override fun deliverResult(data: ArrayList<CustomFolder>?) {
            // A request to cancel loading was made, we won't deliver a result
            if (isAbandoned) {
                return
            }

            cachedStations = data

            // Check if this loader is currently started, finishing loading if necessary
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onReset() {
            onStopLoading()

            // Release the data we have cached
            if (cachedStations != null) {
                cachedStations = null
            }
        }

        override fun onStartLoading() {
            // Check if we have a cache we can deliver, then deliver it. Otherwise force a reload
            cachedStations?.let { deliverResult(it) } ?: run { forceLoad() }
        }

        override fun loadInBackground(): ArrayList<CustomFolder>? {
            // Blocks the background thread until getStations emits its list.
            return FolderModel(context).getStations().toBlocking().first()
        }

        companion object {
            val loaderId: Int = StationsLoader::class.java.hashCode()
        }
    }

    /**
     * Loads the items one home folder shows, choosing the source by folder type and, for type 4,
     * by a few fixed ids. limitOverride -2 or below means use the default limit;
     * displayTypeOverride replaces the folder's home display type when set.
     */
    class FolderContentLoader(context: Context, folder: Folder, displayTypeOverride: Int? = null, limitOverride: Int = -2) : AsyncTaskLoader<List<Any>>(context) {

        private val folder: Folder = folder
        private val limitOverride: Int = limitOverride
        private var cachedData: List<Any>? = null
        private val displayTypeOverride = displayTypeOverride

        override fun deliverResult(data: List<Any>?) {
            // A request to cancel loading was made, we won't deliver a result
            if (isAbandoned) {
                return
            }

            cachedData = data

            // Check if this loader is currently started, finishing loading if necessary
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onReset() {
            onStopLoading()

            // Release the data we have cached
            if (cachedData != null) {
                cachedData = null
            }
        }

        override fun onStartLoading() {
            // Check if we have a cache we can deliver, then deliver it. Otherwise force a reload
            cachedData?.let { deliverResult(it) } ?: run { forceLoad() }
        }

        override fun loadInBackground(): List<Any> {
            val contents = mutableListOf<Any>()
            // result points at contents, so items added to contents in every branch are what is
            // returned; only type 0 replaces it with a new list.
            var result: List<Any> = contents
            var groupByShow = false
            val homeDisplayType = displayTypeOverride ?: folder.homeDisplayType
            // Display type 1 maps to 1, 3 to 2, anything else to 0; only the value 1 is checked
            // below, where it turns on grouping by show.
            val podcastSort: Int = when (homeDisplayType) {
                1 -> 1
                3 -> 2
                else -> 0
            }

            when (folder.type) {
                0 -> {
                    // Highlights are shuffled so their order changes on each load.
                    val shuffled = getInstance(context).getHighlights().toMutableList()
                    Collections.shuffle(shuffled)
                    result = shuffled
                }
                2 -> {
                    // The cast assumes getPodcards emits a Cursor; it is read fully into Podcast
                    // objects and then closed.
                    val cursor = PodcastModel.getInstance(context).getPodcards().toBlocking().first() as Cursor
                    while (cursor.moveToNext()) {
                        contents.add(Podcast.fromCursor(cursor))
                    }
                    closeResource(cursor)
                }
                // The subscribe here adds only podcasts emitted before it returns; use closes the
                // cursor after reading and skips a null one.
                3 ->
                    ListensModel.getInstance(context).getMostListenedPodcastIds(6)
                            .flatMap { PodcastModel.getInstance(context).getPodcastsByIds(it, true) }
                            .subscribe { it?.use { c -> while (c.moveToNext()) contents.add(Podcast.fromCursor(c)) } }
                4 -> {
                    if (podcastSort == 1) {
                        groupByShow = true
                    }
                    var limit = limitOverride
                    // Example: display type 1 with limitOverride -2 groups by show and uses
                    // maxLimit, 5. A limitOverride of -1 is kept, so getCursorForFolder adds no
                    // LIMIT and every row comes back.
                    if (limit <= -2) {
                        limit = if (groupByShow) maxLimit else defaultLimit
                    }
                    // Ids 9999, 9996 and 9991 get fixed sources; every other type 4 folder is read
                    // through processFolder with the chosen grouping and limit.
                    if (folder.id == 9999L) {
                        val watchlist = getInstance(context).processFolder(folder as CustomFolder,
                                groupByShow,
                                limit)
                        contents.addAll(watchlist)
                    } else if (folder.id == 9996L) {
                        ListensModel.getInstance(context).getMostListenedPodcastIds(6)
                                .flatMap { PodcastModel.getInstance(context).getPodcastsByIds(it, true) }
                                .subscribe { it?.use { c -> while (c.moveToNext()) contents.add(Podcast.fromCursor(c)) } }
                    } else if (folder.id == 9991L) {
                        // Recently heard episodes use defaultLimit and ignore the computed limit.
                        ListensModel.getInstance(context).getRecentlyHeard(defaultLimit)
                                .subscribe { it.use { c -> while (c.moveToNext()) contents.add(Episode.fromCursor(c)) } }
                    } else {
                        val items = getInstance(context).processFolder(folder as CustomFolder,
                                groupByShow, limit)
                        contents.addAll(items)
                    }
                }
                5 -> {
                    val ids = AppPrefHelper.getInstance(context).digestIds
                    // An empty id list skips the query, leaving the result empty.
                    if (ids.isNotEmpty()) {
                        contents.addAll(EpisodeModel.get(context).getEpisodesFromIdsUnfiltered(ids).toBlocking().first())
                    }
                }
                6 -> contents.addAll(EpisodeModel.get(context).getRecommendedEpisodes(defaultLimit))
                8 -> {
                    val prefs = UserPrefHelper.getInstance(context)
                    // Recommendations load when either the user setting or the override
                    // preference, with its own default, is on.
                    if (prefs.getBooleanPref(R.string.key_enable_show_recommendations) ||
                            prefs.getBooleanPrefWithDefaultRes(R.string.key_enable_show_recommendations_override,
                                    R.string.setting_default_enable_show_recommendations_override)) {
                        EpisodeSyncService.Factory.get(context).topics
                                .flatMap { topics ->
                                    if (topics.isEmpty()) {
                                        return@flatMap Observable.just(ArrayList<Podcast>())
                                    } else {
                                        // Only the first topic key is used; it is added to the
                                        // list ahead of its recommended podcasts, so the result
                                        // mixes a topic with Podcast items.
                                        val topic = topics.keys.toList()[0]
                                        contents.add(topic)
                                        return@flatMap FeaturedOpmlModel.getInstance(context).getRecommendedPodcastsForTopic(topic)
                                    }
                                }.subscribe { contents.addAll(it) }
                    }
                }
                // Uses maxLimit for the count; each cursor is read and then closed by use.
                9 -> ListensModel.getInstance(context).getRecentlyHeard(maxLimit).subscribe {
                    it.use { c -> while (c.moveToNext()) contents.add(Episode.fromCursor(c)) }
                }
                10 -> {
                    val stations = getInstance(context).getStationsForHome().toBlocking().first()
                    // Stations come from getStationsForHome, so only those flagged visible on home
                    // appear.
                    if (stations.isNotEmpty()) contents.addAll(stations)
                }
            }

            // Folder types not listed above fall through with nothing added and return an empty
            // list.
            return result
        }

        companion object
    }

    /**
     * Loads the folders with the given userCreated flag for the home customization screen.
     * getFolders already drops type 7; this also drops ids 9997 and 9992 and every type 99 row.
     */
    class CustomizeHomeFolderLoader(context: Context, private val userCreated: Boolean) : AsyncTaskLoader<List<Folder>>(context) {
        private var cachedFolders: List<Folder>? = null
        override fun deliverResult(data: List<Folder>?) {
            // A request to cancel loading was made, we won't deliver a result
            if (isAbandoned) {
                return
            }
            cachedFolders = data

            // Check if this loader is currently started, finishing loading if necessary
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onReset() {
            onStopLoading()

            // Release the data we have cached
            if (cachedFolders != null) {
                cachedFolders = null
            }
        }

        override fun onStartLoading() {
            // Check if we have a cache we can deliver, then deliver it. Otherwise force a reload
            cachedFolders?.let { deliverResult(it) } ?: run { forceLoad() }
        }

        /**
         * Runs the provider query on the loader's background thread and filters the list in memory
         * afterwards.
         */
        override fun loadInBackground(): List<Folder> {
            return getInstance(context).getFolders(userCreated)
                    .filter { !arrayOf(9997L, 9992L).contains(it.id) }
                    .filter { !arrayOf(99).contains(it.type) }
        }
    }

    /**
     * Loads one folder by id; the result is null when no row exists or the read fails, since
     * getCustomFolder swallows errors.
     */
    class FolderLoader(context: Context, folderId: Long) : AsyncTaskLoader<CustomFolder>(context) {
        private val folderId: Long = folderId
        private var cachedFolder: CustomFolder? = null
        override fun deliverResult(data: CustomFolder?) {
            // A request to cancel loading was made, we won't deliver a result
            if (isAbandoned) {
                return
            }
            cachedFolder = data

            // Check if this loader is currently started, finishing loading if necessary
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onReset() {
            onStopLoading()

            // Release the data we have cached
            if (cachedFolder != null) {
                cachedFolder = null
            }
        }

        override fun onStartLoading() {
            // Check if we have a cache we can deliver, then deliver it. Otherwise force a reload
            cachedFolder?.let { deliverResult(it) } ?: run { forceLoad() }
        }

        override fun loadInBackground(): CustomFolder? {
            return FolderModel(context).getCustomFolder(folderId)
        }
    }

    /**
     * Finds the type 7 folder for one program, creating and storing it from the podcast when none
     * exists yet.
     */
    class ShowFolderLoader(context: Context, private val programId: String?) : AsyncTaskLoader<CustomFolder>(context) {
        private var cachedFolder: CustomFolder? = null
        override fun deliverResult(data: CustomFolder?) {
            if (isAbandoned) return
            cachedFolder = data
            if (isStarted) super.deliverResult(data)
        }

        override fun onReset() {
            onStopLoading()
            cachedFolder?.let {
                cachedFolder = null
            }
        }

        override fun onStartLoading() {
            cachedFolder?.let { deliverResult(it) } ?: run { forceLoad() }
        }

        /**
         * A null programId gives null without any query, as does an unknown podcast. A new folder
         * is inserted and then read back by its new id, so the returned object carries the values
         * as stored.
         */
        override fun loadInBackground(): CustomFolder? {
            programId?.let {
                var folder = FolderModel(context).getFolderForPodcast(programId)
                if (null == folder) {
                    val podcast = PodcastModel.getInstance(context).getPodcastByProgramId(programId).toBlocking().first() ?: return null
                    val newFolder = CustomFolder.fromPodcast(podcast)
                    val newFolderId = FolderModel(context).addFolder(newFolder).toBlocking().first()
                    folder = FolderModel(context).getCustomFolder(newFolderId)
                }
                return folder
            }
            return null
        }

    }

    /**
     * Loads the home folder list from getHomeFolders, so type 99 rows are never in it.
     */
    class HomeFolderLoader(context: Context) : AsyncTaskLoader<List<Folder>>(context) {
        private var cachedFolders: List<Folder>? = null
        override fun deliverResult(data: List<Folder>?) {
            if (isAbandoned) return
            cachedFolders = data
            if (isStarted) super.deliverResult(data)
        }

        override fun onReset() {
            onStopLoading()
            cachedFolders?.let {
                cachedFolders = null
            }
        }

        override fun onStartLoading() {
            cachedFolders?.let { deliverResult(it) } ?: run { forceLoad() }
        }

        override fun loadInBackground(): List<Folder> {
            return getInstance(context).getHomeFolders()
        }
    }

    /**
     * Gives a cursor over a folder's contents that registers a content observer and reloads when
     * the data changes. limit is passed to getCursorForFolder as its sortOverride, so the default
     * 0 picks newest-first order and no LIMIT is added; a season other than -1 narrows to that
     * podcast's season.
     */
    class FolderContentAdapterCursorLoader(context: Context, folder: CustomFolder, groupByShow: Boolean, limit: Int = 0, podcastId: Long = -1L, season: Int = -1) : CursorLoader(context) {
        /**
         * Set once a result has been delivered and cleared on reset or cancel; while it is false,
         * onStartLoading always reloads.
         */
        private var contentChanged = false
        private val folder: CustomFolder = folder
        private val groupByShows: Boolean
        private val limit: Int
        private val contentObserver: ForceLoadContentObserver = ForceLoadContentObserver()
        /**
         * Set only while loadInBackground runs and guarded by the loader's lock, so
         * cancelLoadInBackground never sees one from a finished load.
         */
        private var cancellationSignal: CancellationSignal? = null
        private val podcastId: Long
        private val season: Int

        override fun deliverResult(cursor: Cursor?) {
            // A request to cancel loading was made, we won't deliver a result
            if (isAbandoned) {
                // An abandoned loader hands nothing on, so the cursor is closed here rather than
                // leaked.
                closeResource(cursor)
                return
            }

            // Check if this loader is currently started, finishing loading if necessary
            if (isStarted) {
                super.deliverResult(cursor)
            }

            contentChanged = true
        }

        override fun onReset() {
            // super.onReset lets CursorLoader release any cursor it still holds before the flag is
            // cleared.
            super.onReset()
            onStopLoading()
            contentChanged = false
        }

        override fun onStartLoading() {
            // Reloads when the observer has flagged a change or when nothing has been delivered
            // yet; otherwise the delivered cursor stays in place.
            if (takeContentChanged() || !contentChanged) {
                forceLoad()
            }
        }

        override fun onStopLoading() {
            // Stopping cancels any load in progress instead of only marking the loader stopped.
            cancelLoad()
        }

        override fun cancelLoadInBackground() {
            super.cancelLoadInBackground()
            // Takes the same lock as loadInBackground, so the signal cannot be swapped between the
            // null check and cancel.
            synchronized(this) {
                if (cancellationSignal != null) {
                    cancellationSignal!!.cancel()
                }
            }
        }

        override fun onCanceled(cursor: Cursor?) {
            contentChanged = false
        }

        override fun loadInBackground(): Cursor {
            synchronized(this) {
                // Checked under the lock before any work so a load already cancelled throws at
                // once and no signal is created.
                if (isLoadInBackgroundCanceled) {
                    throw OperationCanceledException()
                }
                cancellationSignal = CancellationSignal()
            }
            val cursor: Cursor
            try {
                // Season -1 means no season was asked for, so podcastId is not passed and the
                // folder's full contents are read.
                if (season == -1) {
                    cursor = getInstance(context)
                            .getCursorForFolder(folder, groupByShows, sortOverride = limit)
                } else {
                    cursor = getInstance(context)
                            .getCursorForFolder(folder, groupByShows, sortOverride = limit,
                                    podcastId = podcastId, season = season)
                }
                try {
                    // Reading the count fills the cursor window on this background thread, so the
                    // UI thread does not pay for the query later.
                    cursor.count // Ensure the cursor window is filled
                    cursor.registerContentObserver(contentObserver)
                } catch (ex: RuntimeException) {
                    // If filling or registering fails, the cursor is closed before the exception
                    // continues, so no open cursor escapes.
                    closeResource(cursor)
                    throw ex
                }
            } finally {
                // Runs on success and failure alike, so the next load starts with no leftover
                // signal.
                synchronized(this) { cancellationSignal = null }
            }
            return cursor
        }

        /**
         * Stores the constructor values; podcastId and season default to -1, which
         * getCursorForFolder treats as not set.
         */
        init {
            this.groupByShows = groupByShow
            this.limit = limit
            this.podcastId = podcastId
            this.season = season
        }
    }
}
