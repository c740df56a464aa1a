/*
 * Queries the episodes content URI for suggestions and emits them as one list, with each row built
 * by Episode.fromCursor. Each call to get creates a new instance bound to the application context;
 * nothing is cached.
 */
package com.bridabex.android.model

import android.content.Context
import android.database.Cursor
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.model.`object`.Episode
import rx.Observable

/**
 * Episodes to suggest: the newest unheard, undismissed episodes of the shows on the home screen
 * (the same rows DatabaseContract.UNHEARD_URI draws from).
 */
class RecommendationModel private constructor(private val context: Context) {
    companion object {
        @JvmStatic fun get(context: Context) = RecommendationModel(context.applicationContext)
    }

    fun getRecommendations(limit: Int): Observable<List<Episode>> = Observable.create { observer ->
        var cursor: Cursor? = null
        try {
            val episodes = ArrayList<Episode>()
            // Rows qualify when they are not dismissed (reason 0), their show's priority is at
            // least 2, and their type is not 1; they come newest first. The LIMIT is appended to
            // the sort order string, so a limit of 10 returns at most ten episodes.
            cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null,
                    "episodes_dismiss_reason = 0 AND podcasts_priority >= 2 AND episodes_type != 1", null,
                    "episodes_published_at DESC LIMIT $limit")
            while (cursor != null && cursor.moveToNext()) episodes.add(Episode.fromCursor(cursor))
            observer.onNext(episodes)
            observer.onCompleted()
        } catch (e: Exception) {
            observer.onError(e)
        } finally {
            // The cursor is closed on success and on failure alike; it is still null here if the
            // query itself threw.
            ResourceCloser.closeResource(cursor)
        }
    }
}
