/*
 * Runs title searches against the episodes and podcasts content-provider tables and delivers each
 * result through an RxJava Observable. The query runs only when a subscriber subscribes, and it
 * emits one Cursor, which may be null. Nothing here closes that cursor, so the subscriber owns it.
 */
package com.bridabex.android.model

import android.content.Context
import android.database.Cursor
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.Episodes
import com.bridabex.android.database.PodcastsTable
import rx.Observable

class LocalSearchModel(val mContext: Context) {

    companion object {
        /**
         * Wraps the application context, so the model keeps no reference to a shorter-lived
         * context passed in.
         */
        fun create(context: Context): LocalSearchModel {
            return LocalSearchModel(context.applicationContext)
        }
    }

    fun searchForEpisodeTitle(title: String): Observable<Cursor?> {
        return Observable.create {
            try {
                // The title is bound as the LIKE pattern unchanged, so a caller that wants partial
                // matches must include its own % wildcards, for example "%news%".
                it.onNext(mContext.contentResolver.query(DatabaseContract.EPISODES, Episodes.columns,
                        "episodes_title LIKE ?",
                        arrayOf(title), null))

            } catch (e: Exception) {
                it.onError(e)
            } finally {
                it.onCompleted()
            }
        }
    }

    fun searchForFeedTitle(title: String): Observable<Cursor?> {
        return Observable.create {
            try {
                // Same query shape as the episode search, against the podcasts table and its title
                // column.
                it.onNext(mContext.contentResolver.query(DatabaseContract.PODCASTS,
                        PodcastsTable.columns,
                        "podcasts_title LIKE ?",
                        arrayOf(title), null))

            } catch (e: Exception) {
                it.onError(e)
            } finally {
                it.onCompleted()
            }
        }
    }
}
