/*
 * Reads and writes user playlists, their episodes and the links between episodes and tags through
 * the app's content resolver. Most operations are cold RxJava Observables that run their query or
 * write only when subscribed. Playlist and episode rows carry an integer server sync status:
 * queries filter on it, and writes either set it directly or merge a new value into the old one
 * with computeSyncStatus. Multi-step operations such as adding an episode, editing its metadata or
 * reconciling a feed chain these Observables with flatMap, so each step runs only after the one
 * before it emits. Each cursor opened here is passed to ResourceCloser in a finally block.
 */
package com.bridabex.android.model

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import androidx.core.util.Pair
import androidx.loader.content.CursorLoader
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Playlist as UserPlaylist
import com.bridabex.android.util.ObjectUtils
import com.bridabex.android.util.getIntColumn
import java.util.ArrayList
import timber.log.Timber
import rx.Observable
import rx.functions.Func1
import rx.functions.Func2

/**
 * Holds only a Context and keeps no other state, so every method reads the provider again on each
 * subscription.
 */
class UserPlaylistModel private constructor(private val mContext: Context) {

    companion object {

        /**
         * Builds a new instance on every call, wrapping the application context rather than the
         * context passed in; no instance is cached.
         */
        @JvmStatic
        fun getInstance(context: Context): UserPlaylistModel {
            return UserPlaylistModel(context.applicationContext)
        }

        // Combines the current sync status of a row with the status of a new local change.
        @JvmStatic
        fun computeSyncStatus(previousState: Int, result: Int): Int {
            // Traced cases: a row at -1 takes the new value unchanged, so (-1, 1) gives 1. A row
            // at 0 stays 0 whatever the new value is. Any previous state outside -1..2, such as 3,
            // 4 or 5, also returns the new value unchanged.
            when (previousState) {
                -1 -> return result
                0 -> return 0
                // From 1, only a new 2 moves the row on; (1, 0) and (1, 1) both give 1.
                1 -> when (result) {
                    2 -> return 2
                    else -> return 1
                }
                // From 2, a new 0 yields -1 and a new 1 yields 1; any other value, such as (2, 3),
                // stays 2.
                2 -> when (result) {
                    0 -> return -1
                    1 -> return 1
                    else -> return 2
                }
                else -> return result
            }
        }
    }

    /**
     * A getter, so each read of the property builds a new Observable. It looks up the playlist
     * whose program id column holds the literal "default". When no row matches it emits null
     * before completing, so subscribers must be ready for a null item.
     */
    val defaultPlaylist: Observable<UserPlaylist>
        get() {
            return Observable.create { subscriber ->
                var cursor: Cursor? = null
                try {
                    cursor = mContext.contentResolver.query(
                        DatabaseContract.USER_PLAYLISTS,
                        null,
                        "user_playlists_program_id = ?",
                        arrayOf("default"), null
                    )

                    // Only the first matching row is read; any further rows with the same program
                    // id are ignored.
                    if (cursor != null && cursor.moveToFirst()) {
                        subscriber.onNext(UserPlaylist.fromCursor(cursor))
                    } else {
                        subscriber.onNext(null)
                    }
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            }
        }

    /**
     * Loads every playlist row with no selection, whatever its sync status, and emits the whole
     * list once.
     */
    val playlists: Observable<List<UserPlaylist>>
        get() {
            return Observable.create { subscriber ->
                val playlists = ArrayList<UserPlaylist>()
                var cursor: Cursor? = null
                try {
                    cursor = mContext.contentResolver.query(
                        DatabaseContract.USER_PLAYLISTS, null, null, null, null
                    )

                    // A null or empty cursor skips the loop, so the emitted value is an empty list
                    // rather than null.
                    while (cursor != null && cursor.moveToNext()) {
                        playlists.add(UserPlaylist.fromCursor(cursor))
                    }
                    subscriber.onNext(playlists)
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            }
        }

    /**
     * Backs a UI loader for a single playlist. A playlist whose sync status is 2 is excluded, so
     * that id yields an empty cursor.
     */
    fun getPlaylistLoader(playlistId: Long): CursorLoader {
        return CursorLoader(
            mContext,
            DatabaseContract.USER_PLAYLISTS,
            null,
            "user_playlists__id = ? AND user_playlists_server_sync_status != ?",
            arrayOf(playlistId.toString(), "2"),
            null
        )
    }

    /**
     * Resolves the playlist by program id, then inside map reads its episode rows filtered by sync
     * status. A missing playlist gives an empty list. Query failures are only logged, so this
     * Observable emits an empty or partial list instead of an error.
     */
    private fun getPlaylistEpisodesForSyncing(playlistProgramId: String): Observable<List<Episode>> {
        return getPlaylist(playlistProgramId).map(object : Func1<UserPlaylist?, List<Episode>> {
            override fun call(playlist: UserPlaylist?): List<Episode> {
                val episodes = ArrayList<Episode>()
                if (playlist == null) {
                    return episodes
                }
                var cursor: Cursor? = null
                try {
                    val selectionArgs = arrayOf(playlist.id.toString(), "-1", "3", "4", "5")

                    cursor = mContext.contentResolver.query(
                        DatabaseContract.USER_PLAYLIST_EPISODES,
                        null,
                        "user_playlist_episodes_user_playlist_id = ? AND user_playlist_episodes_server_sync_status IN (?,?,?,?)",
                        selectionArgs, null
                    )

                    while (cursor != null && cursor.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                } catch (e: Exception) {
                    // The error is swallowed so that the zip in reconcileUserPlaylistFeed still
                    // receives a list.
                    Timber.w("Error in getPlaylistEpisodsForSyncing")
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
                return episodes
            }
        })
    }

    /**
     * Collects episode rows across all playlists whose sync status is anything but -1. Rows at -1
     * are left out, and an empty result emits an empty list.
     */
    val playlistEpisodesToSync: Observable<List<Episode>>
        get() = Observable.create { subscriber ->
            val episodes = ArrayList<Episode>()
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLIST_EPISODES,
                    null,
                    "user_playlist_episodes_server_sync_status != ?",
                    arrayOf("-1"),
                    null
                )
                while (cursor != null && cursor.moveToNext()) {
                    episodes.add(Episode.fromCursor(cursor))
                }
                subscriber.onNext(episodes)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }

    /**
     * Counts by loading the full list through getPlaylistEpisodes. It therefore applies the same
     * status filter, with 2 and 5 excluded, and reads every matching row. A null list counts as 0.
     */
    fun getPlaylistEpisodeCount(playlistId: Long): Observable<Int> {
        return getPlaylistEpisodes(playlistId).map(object : Func1<List<Episode>?, Int> {
            override fun call(episodes: List<Episode>?): Int {
                return episodes?.size ?: 0
            }
        })
    }

    /**
     * Returns one playlist's episodes, leaving out rows whose sync status is 2 or 5. This is the
     * same filter as getPlaylistEpisodesLoader, so the list and the loader agree on which rows are
     * visible. Unlike the loader, it requests no sort order.
     */
    fun getPlaylistEpisodes(playlistId: Long): Observable<List<Episode>> {
        return Observable.create { subscriber ->
            val episodes = ArrayList<Episode>()
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLIST_EPISODES,
                    null,
                    "user_playlist_episodes_user_playlist_id = ? AND user_playlist_episodes_server_sync_status NOT IN (?,?)",
                    arrayOf(playlistId.toString(), "2", "5"),
                    null
                )

                while (cursor != null && cursor.moveToNext()) {
                    episodes.add(Episode.fromCursor(cursor))
                }
                subscriber.onNext(episodes)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Fetches a playlist by its local row id with no sync status filter, unlike getPlaylistLoader.
     * It emits null when the id is absent; setPlaylistNeedsUpdate reads its result.
     */
    fun getPlaylist(playlistId: Long): Observable<UserPlaylist> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLISTS,
                    null,
                    "user_playlists__id = ?",
                    arrayOf(playlistId.toString()),
                    null
                )

                if (cursor != null && cursor.moveToFirst()) {
                    subscriber.onNext(UserPlaylist.fromCursor(cursor))
                } else {
                    subscriber.onNext(null)
                }
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Copies the object's fields, including its current sync status, into a new row and emits the
     * Uri returned by the provider. This method makes no check for an existing row with the same
     * program id or server id before inserting.
     */
    fun addPlaylist(playlist: UserPlaylist): Observable<Uri> {
        return Observable.create { subscriber ->
            val values = ContentValues()
            values.put("user_playlists_server_id", playlist.serverId)
            values.put("user_playlists_title", playlist.title)
            values.put("user_playlists_description", playlist.description)
            values.put("user_playlists_image_url", playlist.imageUrl)
            values.put("user_playlists_program_id", playlist.programId)
            values.put("user_playlists_is_public", playlist.isPublic)
            values.put("user_playlists_server_sync_status", playlist.serverSyncStatus())

            subscriber.onNext(mContext.contentResolver.insert(DatabaseContract.USER_PLAYLISTS, values))
            subscriber.onCompleted()
        }
    }

    /**
     * Finds the playlist by program id; getPlaylistEpisodesForSyncing and
     * reconcileUserPlaylistFeed both start here. It emits null when nothing matches, and only the
     * first row is read if several share the id.
     */
    fun getPlaylist(programId: String): Observable<UserPlaylist> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLISTS,
                    null,
                    "user_playlists_program_id = ?",
                    arrayOf(programId),
                    null
                )

                subscriber.onNext(
                    if (cursor != null && cursor.moveToFirst())
                        UserPlaylist.fromCursor(cursor)
                    else
                        null
                )
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Writes the program id and the server id together in one update. A null serverId stores SQL
     * NULL in that column. Emits true when at least one row changed, and false when the id matches
     * nothing.
     */
    fun updatePlaylistServerProgramId(playlistId: Long, serverId: String?, programId: String): Observable<Boolean> {
        return Observable.create { subscriber ->
            val values = ContentValues()
            values.put("user_playlists_program_id", programId)
            values.put("user_playlists_server_id", serverId)

            val success = mContext.contentResolver.update(DatabaseContract.USER_PLAYLISTS,
                values,
                "user_playlists__id = ?",
                arrayOf(playlistId.toString())
            ) > 0
            subscriber.onNext(success)
            subscriber.onCompleted()
        }
    }

    /**
     * Sets the playlist's sync status straight to -1, overwriting the old status without going
     * through computeSyncStatus. Emits whether the row existed.
     */
    fun setPlaylistSynced(playlistId: Long): Observable<Boolean> {
        return Observable.create { subscriber ->
            val values = ContentValues()
            values.put("user_playlists_server_sync_status", -1)
            val result = mContext.contentResolver.update(
                DatabaseContract.USER_PLAYLISTS, values,
                "user_playlists__id = ?",
                arrayOf(playlistId.toString())
            ) > 0
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }

    /**
     * Marks the playlist public and forces its sync status to 1 in the same update, again without
     * merging through computeSyncStatus.
     */
    fun makePlaylistPublic(playlistId: Long): Observable<Boolean> {
        return Observable.create { subscriber ->
            val values = ContentValues()
            values.put("user_playlists_is_public", true)
            values.put("user_playlists_server_sync_status", 1)
            val result = mContext.contentResolver.update(
                DatabaseContract.USER_PLAYLISTS, values,
                "user_playlists__id = ?",
                arrayOf(playlistId.toString())
            ) > 0
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }

    /**
     * Only non-null arguments are written, so null means "leave unchanged" rather than "clear".
     * The update result is then passed to setPlaylistNeedsUpdate, which may replace it.
     */
    fun updatePlaylistMetadata(playlistId: Long, title: String?, description: String?, imageUrl: String?): Observable<Boolean> {
        return Observable.create<Boolean> { subscriber ->
            val values = ContentValues()

            if (title != null) {
                values.put("user_playlists_title", title)
            }

            if (description != null) {
                values.put("user_playlists_description", description)
            }

            if (imageUrl != null) {
                values.put("user_playlists_image_url", imageUrl)
            }

            // Example: title "A" with the other two null gives one value and one update, emitting
            // true if the row exists. With all three null no update runs and false is emitted.
            val valuesSize = values.size()
            if (valuesSize > 0) {
                val result = mContext.contentResolver.update(
                    DatabaseContract.USER_PLAYLISTS, values,
                    "user_playlists__id = ?",
                    arrayOf(playlistId.toString())
                ) > 0
                subscriber.onNext(result)
            } else {
                subscriber.onNext(false)
            }
            subscriber.onCompleted()
        }.flatMap { result -> setPlaylistNeedsUpdate(playlistId, result) }
    }

    /**
     * Re-reads the playlist after the metadata write. For a public playlist whose write succeeded,
     * it merges a change of 1 into the stored status: stored -1 becomes 1, stored 2 becomes 1,
     * stored 0 stays 0. For a public playlist the emitted value is the result of this second
     * update, so a failed metadata write gives false without touching the status. For a non-public
     * playlist the first result passes through unchanged.
     */
    private fun setPlaylistNeedsUpdate(playlistId: Long, previousResult: Boolean): Observable<Boolean> {
        return getPlaylist(playlistId).map { playlist ->
            val result: Boolean
            if (playlist.isPublic) {
                var syncValueExists = false
                if (previousResult) {
                    val values = ContentValues()
                    val newSyncStatus = computeSyncStatus(playlist.serverSyncStatus(), 1)
                    values.put("user_playlists_server_sync_status", newSyncStatus)
                    syncValueExists = mContext.contentResolver.update(DatabaseContract.USER_PLAYLISTS,
                        values,
                        "user_playlists__id = ?",
                        arrayOf(playlistId.toString())
                    ) > 0
                }

                result = syncValueExists

            } else {
                result = previousResult
            }
            result
        }
    }

    /**
     * Looks up by guid within one playlist and ignores the feed url. reconcileUserPlaylistFeed
     * uses it to find the row it has just inserted. Emits null when nothing matches; if the same
     * guid exists under two urls, only the first returned row is read.
     */
    fun getPlaylistEpisode(episodeGuid: String, userPlaylistId: Long): Observable<Episode> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLIST_EPISODES,
                    null,
                    "user_playlist_episodes_guid = ? AND user_playlist_episodes_user_playlist_id = ?",
                    arrayOf(episodeGuid, userPlaylistId.toString()),
                    null
                )

                subscriber.onNext(
                    if (cursor != null && cursor.moveToFirst())
                        Episode.fromCursor(cursor)
                    else
                        null
                )
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Matches on playlist, feed url and guid together, the same key the reconciliation uses to
     * decide whether an episode is already on the device. Only the sync status column is
     * requested. addEpisodeToPlaylist uses the result only as a null test.
     */
    private fun getPlaylistEpisode(userPlaylistId: Long, podcastUrl: String, guid: String): Observable<Episode> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLIST_EPISODES,
                    arrayOf("user_playlist_episodes_server_sync_status"),
                    "user_playlist_episodes_user_playlist_id = ? AND user_playlist_episodes_url = ? AND user_playlist_episodes_guid = ?",
                    arrayOf(userPlaylistId.toString(), podcastUrl, guid),
                    null
                )

                subscriber.onNext(
                    if (cursor != null && cursor.moveToFirst())
                        Episode.fromCursor(cursor)
                    else
                        null
                )
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Runs four steps in order. It checks for an existing row with the same playlist, url and
     * guid, then inserts a new row. Next it resolves the tag names to ids through QueueStore, and
     * finally links each id to the new row's id.
     */
    fun addEpisodeToPlaylist(playlistId: Long, episodeGuid: String, feedUrl: String,
                             reaction: String?, tags: List<String>?): Observable<Boolean> {
        return this.getPlaylistEpisode(playlistId, feedUrl, episodeGuid)
            .flatMap(object : Func1<Episode?, Observable<Uri>> {
                override fun call(episode: Episode?): Observable<Uri> {
                    return Observable.create { subscriber ->
                        if (episode != null) {
                            // Signalling an error instead of emitting stops the later flatMaps, so
                            // no insert and no tag mapping happen for a duplicate. The caller sees
                            // onError rather than false.
                            subscriber.onError(Exception("Episode already exists"))
                        } else {
                            val values = ContentValues()
                            values.put("user_playlist_episodes_user_playlist_id", playlistId)
                            values.put("user_playlist_episodes_guid", episodeGuid)
                            values.put("user_playlist_episodes_url", feedUrl)
                            values.put("user_playlist_episodes_reaction", reaction)
                            // New rows start at status 0. removeEpisodeFromPlaylist deletes a row
                            // at 0 outright instead of marking it.
                            values.put("user_playlist_episodes_server_sync_status", 0)

                            // The Uri from the insert carries the new row id, which
                            // ContentUris.parseId reads back further down the chain.
                            subscriber.onNext(mContext.contentResolver.insert(DatabaseContract.USER_PLAYLIST_EPISODES, values))
                        }
                        subscriber.onCompleted()
                    }
                }
            })
            .flatMap { uri ->
                if (tags != null) Observable.zip(Observable.just(uri), QueueStore.Factory.getInstance(mContext).loadTags(tags), Func2 { id: Uri, tagIds: List<Long> -> Pair(id, tagIds) })
                else Observable.zip(Observable.just(uri), Observable.just(ArrayList<Long>(0)), Func2 { id: Uri, tagIds: List<Long> -> Pair(id, tagIds) })
            }
            .flatMap { pair ->
                val episodeId = ContentUris.parseId(pair.first)
                // With null tags the zip pairs the Uri with an empty list, so mapToTagIds loops
                // zero times and still emits true.
                mapToTagIds(episodeId, pair.second!!)
            }
    }

    /**
     * Fetches an episode by its own row id with every column in the projection, and emits null
     * when the id is absent.
     */
    fun getPlaylistEpisode(playlistEpisodeId: Long): Observable<Episode> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLIST_EPISODES,
                    null,
                    "user_playlist_episodes__id = ?",
                    arrayOf(playlistEpisodeId.toString()),
                    null
                )

                subscriber.onNext(
                    if (cursor != null && cursor.moveToFirst())
                        Episode.fromCursor(cursor)
                    else
                        null
                )
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Reads the row, then writes the reaction and a sync status merged with 1 through
     * computeSyncStatus; a row at 0 stays 0 and a row at -1 becomes 1. When tags is non-null,
     * updateTags runs next and its result replaces the update's result. With null tags the chain
     * emits true whatever the update returned.
     */
    fun updatePlaylistEpisodeMetadata(playlistEpisodeId: Long, reaction: String?, tags: List<String>?): Observable<Boolean> {
        return this.getPlaylistEpisode(playlistEpisodeId).flatMap { playlistEpisode ->
            Observable.create<Boolean> { subscriber ->
                val newSyncStatus = computeSyncStatus(playlistEpisode.serverSyncStatus(), 1)
                val values = ContentValues()

                // An empty or null reaction keeps the old one. The status is written regardless,
                // so a tags-only change still merges the row's sync status.
                if (!TextUtils.isEmpty(reaction)) {
                    values.put("user_playlist_episodes_reaction", reaction)
                }
                values.put("user_playlist_episodes_server_sync_status", newSyncStatus)

                subscriber.onNext(mContext.contentResolver.update(DatabaseContract.USER_PLAYLIST_EPISODES,
                    values,
                    "user_playlist_episodes__id = ?",
                    arrayOf(playlistEpisodeId.toString())
                ) > 0)
                subscriber.onCompleted()
            }
        }.flatMap { if (tags != null) updateTags(playlistEpisodeId, tags) else Observable.just(true) }
    }

    /**
     * Stores the server's identifier for an episode row; null writes SQL NULL. The sync status is
     * untouched.
     */
    fun updatePlaylistEpisodeServerId(playlistEpisodeId: Long, serverGuid: String?): Observable<Boolean> {
        return Observable.create { subscriber ->
            val values = ContentValues()
            values.put("user_playlist_episodes_server_id", serverGuid)

            subscriber.onNext(mContext.contentResolver.update(DatabaseContract.USER_PLAYLIST_EPISODES,
                values,
                "user_playlist_episodes__id = ?",
                arrayOf(playlistEpisodeId.toString())
            ) > 0)
            subscriber.onCompleted()
        }
    }

    /**
     * Reconciles the playlist episodes stored on the device with the episodes of the feed.
     *
     * Device episodes that match a feed episode by guid and url get the feed's metadata, feed
     * episodes without a match get an insert chain, and device episodes missing from the feed
     * are removed from the playlist.
     *
     * @param programId program id of the user playlist
     * @param feedEpisodes episodes read from the feed
     * @return always emits true
     */
    fun reconcileUserPlaylistFeed(programId: String, feedEpisodes: List<Episode>): Observable<Boolean> {
        // This gets users playlist using programId
        return Observable.zip(this.getPlaylist(programId), this.getPlaylistEpisodesForSyncing(programId),
            object : Func2<UserPlaylist?, List<Episode>, Boolean> {
                // o is the playlist found by program id, and episodes are its rows as filtered by
                // getPlaylistEpisodesForSyncing. zip calls this once both sources have emitted. A
                // null playlist skips all work and still returns true.
                override fun call(o: UserPlaylist?, episodes: List<Episode>): Boolean {
                    if (o != null) {
                        // A feed entry overwrites a matching device row only when that row's
                        // status is -1, 3 or 4. A row in any other status is left as it is, but
                        // still counts as found, so no insert is queued for it.
                        val statusesToAddDelete = ArrayList<Int>()
                        statusesToAddDelete.add(-1)
                        statusesToAddDelete.add(4)
                        statusesToAddDelete.add(3)

                        Timber.d("Reconciling user playlist feed episodes for %s", programId)
                        // Matching uses guid and url together through ObjectUtils.objectsEqual. A
                        // feed episode with the right guid but a different url is treated as new.
                        for (feedEpisode in feedEpisodes) {
                            var found = false
                            for (episode in episodes) {
                                if (!ObjectUtils.objectsEqual(feedEpisode.guid, episode.guid)) {
                                    continue
                                }
                                if (!ObjectUtils.objectsEqual(feedEpisode.url, episode.url)) {
                                    continue
                                }
                                found = true
                                if (statusesToAddDelete.contains(episode.serverSyncStatus())) {
                                    Timber.d("Updating the episode from feed for %s", episode.id)
                                    val episodeId = episode.playlistEpisodeId
                                    // Each update chain is subscribed and left running; this
                                    // callback does not wait for it. Because every flatMap waits
                                    // for the step before it, the row first takes the feed's sync
                                    // status and then -1.
                                    updatePlaylistEpisodeMetadata(episodeId, feedEpisode.reaction, feedEpisode.tags)
                                        .flatMap { setEpisodeSyncStatus(episodeId, feedEpisode.feedSyncStatus) }
                                        .flatMap { setEpisodeSyncStatus(episode.playlistEpisodeId, -1) }
                                        .subscribe()
                                }
                                // Only the first match is considered for each feed episode.
                                break
                            }
                            if (!found) {
                                Timber.d("Inserting an episode from feed for %s", feedEpisode.guid)
                                val playlistId = o.id
                                // Here a feed episode must carry both guid and url. If either is
                                // null, !! throws inside this callback and the zip emits an error.
                                val guid = feedEpisode.guid!!
                                val url = feedEpisode.url!!
                                // Insert chain: add the row at status 0 with its tags, find it by
                                // guid and set the feed's sync status, re-read it by playlist, url
                                // and guid, then set it to -1. A row that already exists on the
                                // device but is not in episodes makes addEpisodeToPlaylist fail
                                // with its duplicate error. That error, like any other here, is
                                // only logged.
                                addEpisodeToPlaylist(playlistId, guid, url, feedEpisode.reaction, feedEpisode.tags)
                                    .flatMap {
                                        getPlaylistEpisode(guid, playlistId)
                                            .flatMap { inserted -> setEpisodeSyncStatus(inserted.playlistEpisodeId, feedEpisode.feedSyncStatus) }
                                    }
                                    .flatMap {
                                        getPlaylistEpisode(playlistId, url, guid)
                                    }
                                    .flatMap(object : Func1<Episode?, Observable<Boolean>> {
                                        override fun call(episode: Episode?): Observable<Boolean> {
                                            return setEpisodeSyncStatus(episode!!.playlistEpisodeId, -1)
                                        }
                                    })
                                    .subscribe({ }, { e -> Timber.w(e, "Error inserting feed episode") })
                            }
                        }
                        // Second pass: any row in episodes with no feed entry of the same guid and
                        // url goes to removeEpisodeFromPlaylist. That method marks or deletes the
                        // row depending on its status, and this call also runs without being
                        // awaited.
                        for (episode in episodes) {
                            var deleted = true
                            for (feedEpisode in feedEpisodes) {
                                if (ObjectUtils.objectsEqual(feedEpisode.guid, episode.guid)
                                    && ObjectUtils.objectsEqual(feedEpisode.url, episode.url)) {
                                    deleted = false
                                }
                            }
                            if (deleted) {
                                Timber.d("Deleting episode from device %s", episode.playlistEpisodeId)
                                removeEpisodeFromPlaylist(episode.playlistEpisodeId).subscribe()
                            }
                        }
                    }
                    // The emitted true only means the comparison ran. The updates, inserts and
                    // removals it started may still be running, or may fail.
                    return true
                }
            })
    }

    /**
     * For each tag id, isMapped is checked first so an existing link is not inserted again. It
     * always emits true, even when an insert returns null, which is only logged.
     */
    private fun mapToTagIds(playlistEpisodeId: Long, tagIds: List<Long>): Observable<Boolean> {
        return Observable.create { subscriber ->
            val tagIdSize = tagIds.size
            // With an empty list the range is 0..-1, which is empty, so the loop does not run and
            // true is emitted at once.
            for (i in 0..tagIdSize - 1) {
                val tagId = tagIds[i]
                if (!isMapped(playlistEpisodeId, tagId)) {
                    val uri = mapTag(playlistEpisodeId, tagId)
                    Timber.d("Mapped episode %d to tag id %d result %s", playlistEpisodeId, tagId, (uri != null))
                } else {
                    Timber.d("Already mapped episode %d to tag id %d", playlistEpisodeId, tagId)
                }
            }
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    }

    /**
     * Deletes the link for each id without checking that it exists. A missing link deletes zero
     * rows, and true is emitted regardless.
     */
    private fun unmapFromTagIds(playlistEpisodeId: Long, tagIds: List<Long>): Observable<Boolean> {
        return Observable.create { subscriber ->
            val tagIdSize = tagIds.size
            for (i in 0..tagIdSize - 1) {
                val tagId = tagIds[i]
                unmapTag(playlistEpisodeId, tagId)
            }
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    }

    /**
     * Writes the status exactly as given, bypassing computeSyncStatus. reconcileUserPlaylistFeed
     * uses it to set the feed's status and then -1.
     */
    fun setEpisodeSyncStatus(episodeId: Long, status: Int): Observable<Boolean> {
        return Observable.create { subscriber ->
            val values = ContentValues()
            values.put("user_playlist_episodes_server_sync_status", status)
            subscriber.onNext(mContext.contentResolver.update(DatabaseContract.USER_PLAYLIST_EPISODES,
                values,
                "user_playlist_episodes__id = ?",
                arrayOf(episodeId.toString())
            ) > 0)
            subscriber.onCompleted()
        }
    }

    /**
     * Emits the status of one row. When the row is absent it completes without emitting, so
     * anything mapped after it emits nothing as well.
     */
    private fun getPlaylistEpisodeSyncStatus(userPlaylistEpisodeId: Long): Observable<Int> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.USER_PLAYLIST_EPISODES,
                    arrayOf("user_playlist_episodes_server_sync_status"),
                    "user_playlist_episodes__id = ?",
                    arrayOf(userPlaylistEpisodeId.toString()),
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    subscriber.onNext(getIntColumn(cursor, "user_playlist_episodes_server_sync_status"))
                }
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    fun removeEpisodeFromPlaylist(userPlaylistEpisodeId: Long): Observable<Boolean> {
        // Depending on the current sync status the row is either marked with status 2
        // or deleted together with its tag mappings.
        return this.getPlaylistEpisodeSyncStatus(userPlaylistEpisodeId).map { syncValue ->
            when (syncValue) {
                -1, 1, 3 -> {
                    // Rows at -1, 1 or 3 are kept but set to status 2. getPlaylistEpisodes and
                    // getPlaylistEpisodesLoader then hide them, while their tag links remain.
                    val values = ContentValues()
                    values.put("user_playlist_episodes_server_sync_status", 2)
                    mContext.contentResolver.update(DatabaseContract.USER_PLAYLIST_EPISODES,
                        values,
                        "user_playlist_episodes__id = ?",
                        arrayOf(userPlaylistEpisodeId.toString())
                    )
                }
                // Rows at 0 or 5 are deleted outright and their tag links removed afterwards. The
                // emitted count is the row delete's, not the unlink's. Any status not listed, such
                // as 2 or 4, maps to 0 and so emits false.
                5, 0 -> {
                    val usual = mContext.contentResolver.delete(DatabaseContract.USER_PLAYLIST_EPISODES,
                        "user_playlist_episodes__id = ?",
                        arrayOf(userPlaylistEpisodeId.toString())
                    )

                    unmapAllTags(userPlaylistEpisodeId)
                    usual
                }
                else -> 0
            }
        }.map { rowsUpdated -> rowsUpdated > 0 }
    }

    /**
     * Inserts one link row between a tag id and a playlist episode row id, and returns the
     * provider's Uri, which may be null.
     */
    private fun mapTag(playlistEpisodeId: Long, tagId: Long): Uri? {
        val values = ContentValues()
        values.put("tags_to_playlist_episodes_tag_id", tagId)
        values.put("tags_to_playlist_episodes_user_playlist_episode_id", playlistEpisodeId)
        return mContext.contentResolver.insert(DatabaseContract.TAGS_TO_PLAYLIST_EPISODES, values)
    }

    /**
     * Deletes the single link for this tag and episode pair, and returns the number of rows
     * deleted (0 when none existed).
     */
    private fun unmapTag(playlistEpisodeId: Long, tagId: Long): Int {
        return mContext.contentResolver.delete(DatabaseContract.TAGS_TO_PLAYLIST_EPISODES,
            "tags_to_playlist_episodes_tag_id = ? AND tags_to_playlist_episodes_user_playlist_episode_id = ?",
            arrayOf(tagId.toString(), playlistEpisodeId.toString())
        )
    }

    /**
     * Removes every tag link for one episode row and returns the number deleted, 0 when there were
     * none.
     */
    internal fun unmapAllTags(playlistEpisodeId: Long): Int {
        return mContext.contentResolver.delete(DatabaseContract.TAGS_TO_PLAYLIST_EPISODES,
            "tags_to_playlist_episodes_user_playlist_episode_id = ?",
            arrayOf(playlistEpisodeId.toString())
        )
    }

    /**
     * Returns true only when exactly one link row exists, so zero or two matching rows both read
     * as not mapped. A query error is logged and also treated as not mapped, which lets the caller
     * go on to insert.
     */
    private fun isMapped(playlistEpisodeId: Long, tagId: Long): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(DatabaseContract.TAGS_TO_PLAYLIST_EPISODES,
                null,
                "tags_to_playlist_episodes_tag_id = ? AND tags_to_playlist_episodes_user_playlist_episode_id = ?",
                arrayOf(tagId.toString(), playlistEpisodeId.toString()), null
            )

            return cursor != null && cursor.getCount() == 1
        } catch (e: Exception) {
            Timber.e(e, "Error in isMapped")
            return false
        } finally {
            ResourceCloser.closeResource(cursor)
        }
    }

    /**
     * Loads the row's current tag names (an empty list when null) and finds the names present now
     * but absent from the new list. Both lists are resolved to ids through QueueStore. Example:
     * current [a, b] and new [b, c] give removed [a]; the ids for b and c are mapped, with b
     * skipped by isMapped if already linked, and the id for a is unlinked.
     */
    private fun updateTags(playlistEpisodeId: Long, tags: List<String>): Observable<Boolean> {
        val helper = QueueStore.Factory.getInstance(mContext)
        return this.getPlaylistEpisode(playlistEpisodeId)
            .flatMap { episode -> Observable.just(Pair(episode.tags ?: ArrayList<String>(0), tags)) }
            .flatMap { currentAndNew ->
                // Ids of the wanted tags are mapped, ids of tags no longer wanted are unmapped.
                val removedTags = currentAndNew.first!!.filter { tag -> !currentAndNew.second!!.contains(tag) }
                Observable.zip(helper.loadTags(currentAndNew.second!!), helper.loadTags(removedTags),
                    Func2 { tagIdsToMap: List<Long>, tagIdsToUnmap: List<Long> -> Pair(tagIdsToMap, tagIdsToUnmap) })
            }
            .map { tagIdsToProcess ->
                mapToTagIds(playlistEpisodeId, tagIdsToProcess.first!!).toBlocking().first()
                // toBlocking runs inside map on the current thread, so unmapping starts only after
                // the blocking mapping call above has returned.
                unmapFromTagIds(playlistEpisodeId, tagIdsToProcess.second!!).toBlocking().first()
                // Both blocking results are discarded; once the chain reaches this point, true is
                // emitted.
                true
            }
    }

    /**
     * Applies the same filter as getPlaylistEpisodes, so rows at status 2 or 5 stay hidden, and
     * orders by highest row id first for a UI list.
     */
    fun getPlaylistEpisodesLoader(playlistId: Long): CursorLoader {
        return CursorLoader(
            mContext,
            DatabaseContract.USER_PLAYLIST_EPISODES,
            null,
            "user_playlist_episodes_user_playlist_id = ? AND user_playlist_episodes_server_sync_status NOT IN (?,?)",
            arrayOf(playlistId.toString(), "2", "5"),
            "user_playlist_episodes__id DESC"
        )
    }

}
