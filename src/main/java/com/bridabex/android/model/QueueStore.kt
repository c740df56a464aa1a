package com.bridabex.android.model

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.QueueTable
import com.bridabex.android.helper.closeResource
import com.bridabex.android.playback.queue.EpisodeQueue
import com.bridabex.android.playback.queue.QueueManager
import com.bridabex.android.util.getIntColumn
import com.bridabex.android.util.getLongColumn
import rx.Observable

/**
 * Keeps the play queue in the queue table (one row per episode, in order, the current one marked
 * playing) and looks up tag ids in the tags table.
 */
class QueueStore private constructor(private val mContext: Context) {

    companion object Factory {
        @JvmStatic
        fun getInstance(context: Context) = QueueStore(context.applicationContext)
    }

    /**
     * Replaces the stored queue with the one in [update], then emits [update].
     */
    fun saveQueue(update: QueueManager.QueueUpdate): Observable<QueueManager.QueueUpdate> = Observable.create { subscriber ->
        try {
            val currentId = update.queue.currentEpisodeId
            val rows = update.queue.episodeIds.map { id ->
                ContentValues().apply {
                    put("queue_episode_id", id)
                    put("queue_is_playing", if (id == currentId) 1 else 0)
                }
            }
            mContext.contentResolver.delete(DatabaseContract.QUEUE_URI, null, null)
            mContext.contentResolver.bulkInsert(DatabaseContract.QUEUE_URI, rows.toTypedArray())
            subscriber.onNext(update)
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    /**
     * Emits the stored queue, in the order it was saved, with its playing episode as current.
     */
    fun loadQueue(): Observable<EpisodeQueue> = Observable.create { subscriber ->
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(DatabaseContract.QUEUE_URI, QueueTable.columns, null, null, "queue__id")
            val ids = ArrayList<Long>()
            var currentId = -1L
            while (cursor != null && cursor.moveToNext()) {
                val id = cursor.getLongColumn("queue_episode_id")
                ids.add(id)
                if (cursor.getIntColumn("queue_is_playing") == 1) currentId = id
            }
            val queue = EpisodeQueue()
            queue.setEpisodeIds(ids.toLongArray())
            queue.setCurrentEpisode(currentId)
            subscriber.onNext(queue)
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        } finally {
            closeResource(cursor)
        }
    }

    /**
     * Emits the ids of [tags], in the same order; a tag not stored yet is added.
     */
    fun loadTags(tags: List<String>): Observable<List<Long>> = Observable.create { subscriber ->
        try {
            subscriber.onNext(tags.map { tagId(it) })
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    private fun tagId(tag: String): Long {
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(DatabaseContract.TAGS_URI, arrayOf("tags__id"), "tags_tag = ?", arrayOf(tag), null)
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0)
        } finally {
            closeResource(cursor)
        }
        val values = ContentValues().apply { put("tags_tag", tag) }
        return ContentUris.parseId(mContext.contentResolver.insert(DatabaseContract.TAGS_URI, values)!!)
    }
}
