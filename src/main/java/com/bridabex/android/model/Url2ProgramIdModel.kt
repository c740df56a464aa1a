/*
 * Stores and looks up links between feed URLs and program ids through a content provider. Each
 * query or insert is wrapped in an rx Observable that does its work when subscribed and emits one
 * result then completes, or passes any thrown error to onError. associateFeedUrlWithProgramId
 * chains the existence check into the insert, so a pair is written only when no matching row is
 * found. Instances hold the application context, and getInstance builds a new one on every call.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.util.getStringColumn
import rx.Observable

class Url2ProgramIdModel private constructor(context: Context) {
    /**
     * The application context, set in init from the constructor argument.
     */
    private val mContext: Context

    private fun bindFeed(
        programId: String,
        feedUrl: String
    ): Observable<Boolean> {
        return Observable.create<Boolean> { subscriber ->
            try {
                val values = ContentValues()
                values.put(
                    "url_to_program_id_program_id",
                    programId
                )
                values.put(
                    "url_to_program_id_url",
                    feedUrl
                )
                val insertUri = mContext.contentResolver.insert(
                    DatabaseContract.URL_TO_PROGRAM_ID_CONTENT_URI,
                    values
                )
                // A null insert URI counts as a failed insert; otherwise the URI's last path
                // segment is taken as the new row id.
                val lastIdString =
                    if (insertUri == null) null else insertUri.lastPathSegment
                // A segment that isn't a number makes toLong throw, which reaches onError instead
                // of emitting false.
                val lastId = lastIdString?.toLong() ?: -1L
                // Emits true only when a row id other than -1 came back.
                subscriber.onNext(lastId != -1L)
                subscriber.onCompleted()
            } catch (throwable: Throwable) {
                subscriber.onError(throwable)
            }
        }
    }

    fun isFeedUrlAssociatedWithProgramId(
        programId: String,
        feedUrl: String
    ): Observable<Boolean> {
        return Observable.create<Boolean> { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.URL_TO_PROGRAM_ID_CONTENT_URI,
                    null,
                    "url_to_program_id_url = ? AND url_to_program_id_program_id = ?",
                    arrayOf(feedUrl, programId),
                    null,
                    null
                )
                // Emits only whether at least one row matched both the URL and the program id; the
                // row contents are never read.
                subscriber.onNext(cursor != null && cursor.moveToFirst())
                subscriber.onCompleted()
            } catch (throwable: Throwable) {
                subscriber.onError(throwable)
            } finally {
                // The cursor is closed after the emit on success and on failure alike.
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    fun associateFeedUrlWithProgramId(
        programId: String,
        feedUrl: String
    ): Observable<Boolean> {
        // Only inserts the association when it isn't stored yet
        return isFeedUrlAssociatedWithProgramId(programId, feedUrl)
            .flatMap { isAssociated: Boolean ->
                if (!isAssociated) {
                    bindFeed(programId, feedUrl)
                } else {
                    // An existing pair reports true, the same result as a successful insert.
                    Observable.just(true)
                }
            }
    }

    fun getProgramIdForFeedUrl(feedUrl: String): Observable<String> {
        return Observable.create<String> { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = mContext.contentResolver.query(
                    DatabaseContract.URL_TO_PROGRAM_ID_CONTENT_URI,
                    null,
                    "url_to_program_id_url = ?",
                    arrayOf(feedUrl),
                    null,
                    null
                )
                // When several rows share the URL, the first row the provider returns is used;
                // when none matches, null is emitted.
                val programId: String? = if (cursor != null && cursor.moveToFirst()) {
                    cursor
                        .getStringColumn("url_to_program_id_program_id")
                } else null
                subscriber.onNext(programId)
                subscriber.onCompleted()
            } catch (throwable: Throwable) {
                subscriber.onError(throwable)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    companion object {
        /**
         * Binds to the application context, so the instance never holds on to the caller's
         * Activity or other short-lived context.
         */
        fun getInstance(context: Context): Url2ProgramIdModel {
            val applicationContext = context.applicationContext
            return Url2ProgramIdModel(applicationContext)
        }
    }

    init {
        this.mContext = context
    }
}
