/*
 * Wraps each read and write on the hearmarks table in an RxJava 1 Observable; the content resolver
 * call runs only when the Observable is subscribed. addHearmark chains a lookup by episode and
 * moment (in whole seconds) into an insert, and inserts only when the lookup emits -1. Cursors
 * emitted by getAllHearmarksForEpisode and allEpisodesWithHearmarks belong to the subscriber, who
 * must close them. The count path is the exception: its mapper closes the cursor itself. Instances
 * hold only the application context and share no other state.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.util.getLongColumn
import timber.log.Timber
import rx.Observable
import rx.functions.Func1

class HearmarksModel private constructor(private val context: Context) {

    /**
     * Emits the number of rows the provider reports deleted, which is 0 when no hearmark has this
     * id.
     */
    fun removeHearmark(hearmarkId: Long): Observable<Int> = Observable.create { subscriber ->
        try {
            subscriber.onNext(
                context.contentResolver.delete(DatabaseContract.HEARMARKS, "hearmarks__id = ?", arrayOf(hearmarkId.toString()))
            )
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

    /**
     * The mapper reads the cursor's row count and then closes the cursor; an episode with 3
     * hearmarks emits 3.
     */
    fun getHearmarkCountForEpisode(episodeId: Long): Observable<Int> =
        getAllHearmarksForEpisode(episodeId).flatMap(HearmarkCountMapper)

    /**
     * The emitted cursor can be null, because a content resolver query may return null, and the
     * subscriber is responsible for closing it.
     */
    fun allEpisodesWithHearmarks() = Observable.create<Cursor> { subscriber ->
        try {
            subscriber.onNext(
                context.contentResolver.query(DatabaseContract.HEARMARKS_WITH_EPISODES, null, null,
                    null, null)
            )
        } catch (ae: Exception) {
            subscriber.onError(ae)
        } finally {
            subscriber.onCompleted()
        }
    }

    /**
     * Emits the id of the first row whose moment (in seconds) and episode both match, or -1 when
     * there is none. The cursor is closed in the finally block after the value has been emitted.
     */
    private fun getHearmarkId(episodeId: Long, momentTime: Long): Observable<Long> {
        Timber.d("getHearmarkId called")
        return Observable.create({ subscriber ->
            Timber.d("getHearmarkId innards called")
            var cursor: Cursor? = null
            try {
                // appendSelectionArgs joins the two arrays in order, so the moment fills the first
                // placeholder and the episode fills the second.
                val (what, args) =
                ("hearmarks_moment_time = ?" + " AND hearmarks_episode_id = ?") to
                        DatabaseUtils.appendSelectionArgs(
                            arrayOf(momentTime.toString()),
                            arrayOf(episodeId.toString())
                        )
                cursor = context.contentResolver.query(
                    DatabaseContract.HEARMARKS, arrayOf("hearmarks__id"),
                    what, args, null
                )
                val id =  if (cursor != null && cursor.moveToFirst()) {
                    Timber.d("Something THERE")
                    cursor.getLongColumn("hearmarks__id")
                } else {
                    -1L
                }
                subscriber.onNext(id)
            } catch (ae: Exception) {
                subscriber.onError(ae)
            } finally {
                subscriber.onCompleted()
                IoUtils.closeResource(cursor)
            }
        })
    }

    fun addHearmark(episodeId: Long, momentTimeMs: Long, label: String?): Observable<Long> {
        // The lookup uses seconds, so 65,400 ms and 65,999 ms both look up second 65. The second
        // call emits the existing id instead of inserting a duplicate.
        return getHearmarkId(episodeId, momentTimeMs / 1000).flatMap {
            if (it != -1L ) {
                Timber.d("HEARMARK IS not ADDED")
                Observable.just(it)
            } else {
                Timber.d("HEARMARK IS ADDED")
                insertHearmark(episodeId, momentTimeMs, label)
            }
        }

    }


    /**
     * Emits the new row id, parsed from the last path segment of the Uri the provider returns, or
     * -1 when the insert returns null.
     */
    private fun insertHearmark(episodeId: Long, momentTimeMs: Long, label: String?) =
        Observable.create<Long> { subscriber ->
            try {
                val vals = ContentValues()
                vals.put("hearmarks_episode_id", episodeId)
                vals.put("hearmarks_moment_time", momentTimeMs / 1000) // Records in seconds
                // The timestamp stays in milliseconds, while the moment column holds seconds.
                vals.put("hearmarks_timestamp", System.currentTimeMillis())
                vals.put("hearmarks_description", label)
                val urk = context.contentResolver.insert(DatabaseContract.HEARMARKS, vals)
                if (urk == null) {
                    subscriber.onNext((-1).toLong())
                    subscriber.onCompleted()
                    return@create
                }
                subscriber.onNext(urk.lastPathSegment!!.toLong())
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }

    /**
     * Emits the open cursor of every hearmark column for the episode, and the subscriber must
     * close it.
     */
    fun getAllHearmarksForEpisode(episodeId: Long): Observable<Cursor> {
        return Observable.create { subscriber ->
            try {
                subscriber.onNext(
                    context.contentResolver.query(
                        DatabaseContract.HEARMARKS,
                        null,
                        "hearmarks_episode_id = ?",
                        arrayOf(episodeId.toString()), null
                    )
                )
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /**
     * Emits true when the provider reports at least one updated row, so an unknown id yields false
     * rather than an error.
     */
    fun updateHearmarkDescription(hearmarkId: Long, newDescription: String): Observable<Boolean> {
        return Observable.create { subscriber ->
            try {
                val whereArgs = arrayOf(hearmarkId.toString())
                val vals = ContentValues()
                vals.put("hearmarks_description", newDescription)
                subscriber.onNext(
                    context.contentResolver.update(
                        DatabaseContract.HEARMARKS,
                        vals,
                        "hearmarks__id = ?",
                        whereArgs
                    ) > 0
                )
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    companion object {

        /**
         * Every call builds a new instance around the application context, so no caller's Activity
         * context is retained.
         */
        fun getInstance(context: Context): HearmarksModel {
            return HearmarksModel(context.applicationContext)
        }

        fun get(context: Context) = getInstance(context)
    }

    /**
     * Closes the cursor it receives, so a cursor passed through this mapper must not be used
     * afterwards.
     */
    private object HearmarkCountMapper : Func1<Cursor, Observable<Int>> {
        override fun call(hmCursor: Cursor): Observable<Int> {
            val count = hmCursor.count
            IoUtils.closeResource(hmCursor)
            return Observable.just(count)
        }
    }
}
