/*
 * Loads single episodes from content-provider URIs, each wrapped in an RxJava Observable that
 * queries only when subscribed. All four loaders share one shape. Each one queries, turns a row
 * into an Episode through Episode.fromCursor, and emits it, or null when no row fits. Each then
 * logs the elapsed time with Timber and closes the cursor in finally, whether the query succeeded
 * or threw. getRediscoveryEpisode alone builds a filter and picks a random row instead of the
 * first.
 */
package com.bridabex.android.model

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.Listens
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.helper.TimeUtils
import com.bridabex.android.model.`object`.Episode
import timber.log.Timber
import rx.Observable

class EpisodeRepository private constructor(private val context: Context) {

    fun getFeaturedEpisode(): Observable<Episode?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val profileStartTime = System.currentTimeMillis()
                cursor = context.contentResolver.query(DatabaseContract.FEATURED_URI, null, null, null, null)

                var episode: Episode? = null
                // A null cursor or an empty result leaves episode null, which is emitted as a
                // normal value rather than an error.
                if (cursor != null && cursor.moveToFirst()) {
                    episode = Episode.fromCursor(cursor)
                }

                subscriber.onNext(episode)
                Timber.d("PROFILE getFeaturedEpisode %d", System.currentTimeMillis() - profileStartTime)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                IoUtils.closeResource(cursor)
                subscriber.onCompleted()
            }
        }
    }

    fun getRediscoveryEpisode(ignoreListens: ArrayList<Long>?): Observable<Episode?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val profileStartTime = System.currentTimeMillis()

                val monthStart = TimeUtils.monthStartMillis
                // monthEnd lies one monthMillis before monthStart, so it acts as the lower bound
                // of the published_at range below.
                val monthEnd = TimeUtils.monthStartMillis - TimeUtils.monthMillis

                // Keeps episodes of shows with priority 2 or more whose play order is not
                // strict-reverse, published from monthEnd up to monthStart, inclusive.
                var selection = "podcasts_priority >= ? AND podcasts_play_order != ? AND episodes_published_at <= ? AND episodes_published_at >= ?"
                var selectionArgs = arrayOf("2", "strict-reverse", monthStart.toString(), monthEnd.toString())

                // Each ignored id adds one placeholder and one matching argument, which keeps
                // selection and selectionArgs in step. A null or empty list adds no filter.
                if (ignoreListens != null) {
                    for (ignoreId in ignoreListens) {
                        selection += " AND episodes__id != ?"
                        selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, arrayOf(ignoreId.toString()))
                    }
                }

                cursor = context.contentResolver.query(DatabaseContract.RANDOM_URI, null, selection, selectionArgs, "episodes_published_at DESC")

                var episode: Episode? = null

                if (cursor != null && cursor.count > 0) {
                    // Rows are newest first: pick a random one from the oldest third
                    val count = cursor.count
                    // Integer division applies here. With 10 rows, count / 3 is 3 and random is 0
                    // to 2, and max(random, 1) turns that into 1 or 2, so row 9 or 8 is read. With
                    // fewer than 3 rows, random is always 0 and the last row is read.
                    val random = (Math.random() * (count / 3)).toInt()
                    cursor.moveToPosition(count - Math.max(random, 1))
                    episode = Episode.fromCursor(cursor)
                }

                subscriber.onNext(episode)
                Timber.d("PROFILE getRediscoveryEpisode %d", System.currentTimeMillis() - profileStartTime)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                IoUtils.closeResource(cursor)
                subscriber.onCompleted()
            }
        }
    }

    fun getLastListenedRecent(): Observable<Episode?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val profileStartTime = System.currentTimeMillis()
                // No sort order is passed, so which row comes first is decided by the provider
                // behind LAST_LISTENED_URI.
                cursor = context.contentResolver.query(DatabaseContract.LAST_LISTENED_URI, null, null, null, null)

                var episode: Episode? = null
                if (cursor != null && cursor.moveToFirst()) {
                    episode = Episode.fromCursor(cursor)
                }

                subscriber.onNext(episode)
                Timber.d("PROFILE getLastListenedRecent (episodes) %d", System.currentTimeMillis() - profileStartTime)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                IoUtils.closeResource(cursor)
                subscriber.onCompleted()
            }
        }
    }

    fun getUnheardEpisodeFromRandomShows(): Observable<Episode?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val profileStartTime = System.currentTimeMillis()
                // This follows the same first-row pattern as getLastListenedRecent, this time
                // against UNHEARD_URI.
                cursor = context.contentResolver.query(DatabaseContract.UNHEARD_URI, null, null, null, null)

                var episode: Episode? = null
                if (cursor != null && cursor.moveToFirst()) {
                    episode = Episode.fromCursor(cursor)
                }

                subscriber.onNext(episode)
                Timber.d("PROFILE getUnheardEpisodeFromRandomShows %d", System.currentTimeMillis() - profileStartTime)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                IoUtils.closeResource(cursor)
                subscriber.onCompleted()
            }
        }
    }

    companion object {
        /**
         * Stores the application context, so the repository does not keep the caller's context
         * alive.
         */
        fun create(context: Context): EpisodeRepository {
            val applicationContext = context.applicationContext
            return EpisodeRepository(applicationContext)
        }
    }
}
