/*
 * Records and reads listening progress through the content resolver. Writes to the now-playing
 * entry are offered both synchronously and as an Observable. Recently heard episodes and the last
 * recorded position for an episode are queried on subscription. Most-listened podcasts come from
 * UserScoreModel scores for the last two weeks, cut down to the first limit ids.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.Episodes
import com.bridabex.android.database.Listens
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.util.getLongColumn
import timber.log.Timber
import rx.Observable
import rx.functions.Func1
import java.util.Date

class ListensModel private constructor(private val context: Context) {

    /**
     * Runs the synchronous update when subscribed and emits its result.
     */
    fun updateNowPlayingAsync(episodeId: Long, progressSeconds: Long): Observable<Boolean> {
        return Observable.create { subscriber ->
            subscriber.onNext(updateNowPlaying(episodeId, progressSeconds))
            subscriber.onCompleted()
        }
    }

    /**
     * Updates the now-playing URI with no selection, so the provider decides which row is
     * affected. Returns true only when it reports a changed row.
     */
    fun updateNowPlaying(episodeId: Long, progressSeconds: Long): Boolean {
        Timber.d("Updating now playing, %d @ %d", episodeId, progressSeconds)

        val vals = ContentValues()
        vals.put(Listens.episodeIdColumn(), episodeId)
        vals.put(Listens.progressColumn, progressSeconds)
        vals.put(Listens.timestampColumn, System.currentTimeMillis())
        return context.contentResolver.update(DatabaseContract.NOW_PLAYING, vals, null, null) > 0
    }

    /**
     * LIMIT and OFFSET ride in the sort-order argument. OFFSET 1 skips the top-ordered episode, so
     * a limit of 5 yields rows 2 through 6.
     */
    fun getRecentlyHeard(limit: Int): Observable<Cursor> {
        return Observable.create { subscriber ->
            try {
                subscriber.onNext(
                        context.contentResolver.query(
                                DatabaseContract.EPISODES, null,
                                Episodes.orderAlias + " NOT NULL AND episodes_type != 1",
                                null,
                                Episodes.orderAlias + " DESC" + " LIMIT " + limit + " OFFSET 1"))
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.w("Error in getRecentlyHeard", e)
                subscriber.onError(e)
            }
        }
    }

    /**
     * Emits the progress of the newest listen row of type 2 for this episode, or 0 when there is
     * no such row.
     */
    fun getLastListened(episodeId: Long): Observable<Long> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val selection = Listens.episodeIdColumn() + " = ? AND " + Listens.typeColumn + " = ?"
                val selectionArgs = arrayOf(episodeId.toString(), 2.toString())
                cursor = context.contentResolver.query(DatabaseContract.LISTENS, arrayOf(Listens.progressColumn), selection,
                        selectionArgs, Listens.timestampColumn + " DESC" + " LIMIT 1")
                subscriber.onNext(if (cursor != null && cursor.moveToFirst()) cursor.getLongColumn(Listens.progressColumn) else 0)
                subscriber.onCompleted()
            } catch (e: Exception) {
                Timber.w("Error in getLastListened", e)
                subscriber.onError(e)
            } finally {
                IoUtils.closeResource(cursor)
            }
        }
    }

    fun getMostListenedPodcastIds(limit: Int): Observable<List<Long>> {
        // 2 * 7 * 24 * 3600 * 1000 is 1,209,600,000 ms, which fits in an Int before it is
        // subtracted from the Long time.
        val twoWeeksAgo = Date().time - 2 * 7 * 24 * 3600 * 1000
        return UserScoreModel.getInstance(context).getSortedPodcastScores(twoWeeksAgo).map(TopPodcastIdsMapper(limit))
    }

    /**
     * Keeps the first limit ids in the order given. With 5 scores and a limit of 3 it returns the
     * first three, and with a limit of 0 or less it returns an empty list.
     */
    private class TopPodcastIdsMapper(val limit: Int) : Func1<List<UserScoreModel.PodcastScore>, List<Long>> {
        override fun call(sortedScores: List<UserScoreModel.PodcastScore>): List<Long> {
            val topIds = ArrayList<Long>()
            for (i in 0..sortedScores.size - 1) {
                if (i < limit)
                    topIds.add(sortedScores[i].podcastId)
            }
            return topIds
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers write ListensModel.getInstance without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(context: Context): ListensModel {
            return ListensModel(context.applicationContext)
        }
    }
}
