/*
 * Wraps the content provider's episode full-text index in RxJava Observables that run only when
 * subscribed, emit one value and complete, or pass on any caught exception as an error. Both clear
 * and populateFromShow first delete every row of the index.
 */
package com.bridabex.android.model

import android.content.Context
import android.database.Cursor
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.EpisodeFts
import rx.Observable

class EpisodeFtsStore private constructor(private val context: Context) {

    companion object {
        /**
         * Keeps the application context, so the store holds no reference to a shorter-lived
         * context such as an Activity.
         */
        fun create(context: Context): EpisodeFtsStore {
            val applicationContext = context.applicationContext
            return EpisodeFtsStore(applicationContext)
        }
    }

    fun clear(): Observable<Boolean> {
        return Observable.create { subscriber ->
            try {
                val deleted = context.contentResolver.delete(DatabaseContract.EPISODE_FTS_URI, null, null)
                // Emits true only when at least one row was removed, so an already empty index
                // gives false.
                subscriber.onNext(deleted > 0)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    fun populateFromShow(feedId: Long): Observable<Boolean> {
        return Observable.create { subscriber ->
            try {
                var inserted = context.contentResolver.delete(DatabaseContract.EPISODE_FTS_URI, null, null)
                val uri = context.contentResolver.insert(DatabaseContract.showFtsUri(feedId), null)
                // The result counts deleted rows plus one for a non-null insert URI. It is true
                // when either step did anything: an empty index with a successful insert gives 0 +
                // 1 = 1.
                inserted += if (uri != null) 1 else 0
                subscriber.onNext(inserted > 0)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    fun query(query: String): Observable<Cursor> {
        return Observable.create { subscriber ->
            try {
                val selection = EpisodeFts.tableName + " MATCH ?"
                // The trailing * turns the term into a prefix match, so "pod" also finds
                // "podcast".
                val selectionArgs = arrayOf("$query*")
                val cursor = context.contentResolver.query(DatabaseContract.EPISODE_FTS_URI, EpisodeFts.columns, selection, selectionArgs, null, null)
                // The cursor is emitted still open, so closing it is left to the subscriber.
                subscriber.onNext(cursor)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
}
