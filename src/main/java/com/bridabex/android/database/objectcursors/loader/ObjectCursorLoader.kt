/*
 * Runs a content-resolver query on a background thread and hands the loader's caller a typed
 * wrapper around the cursor. The wrapper's content observer feeds changes back through the
 * loader's content-changed flag. The last result is cached in result. onStartLoading re-delivers
 * that cached result and reloads only when content changed or nothing is cached. Every path that
 * drops a result (replacement, cancel, reset, delivery after reset) closes its underlying cursor.
 */
package com.bridabex.android.database.objectcursors.loader

import android.content.Context
import android.net.Uri
import androidx.loader.content.AsyncTaskLoader
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.helper.closeResource

/**
 * Like CursorLoader, but hands out the query's cursor wrapped in [objectCursorClass]. A change to
 * the content reloads; a replaced or dropped result has its cursor closed.
 */
class ObjectCursorLoader<T : ObjectCursor>(
    context: Context,
    private val objectCursorClass: Class<T>,
    private val uri: Uri,
    private val projection: Array<String>?,
    private val selection: String?,
    private val selectionArgs: Array<String>?,
    private val sortOrder: String?
) : AsyncTaskLoader<T>(context) {

    /**
     * ForceLoadContentObserver reports a change to the loader: a reload starts at once if the
     * loader is started, otherwise the change is remembered for takeContentChanged.
     */
    private val observer = ForceLoadContentObserver()
    private var result: T? = null

    override fun loadInBackground(): T? {
        // A null cursor from the provider becomes a null result.
        val cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder) ?: return null
        try {
            // Reading the count fills the cursor window here, off the main thread.
            cursor.count
            @Suppress("UNCHECKED_CAST")
            val objectCursor = ObjectCursor.create(objectCursorClass, cursor) as T
            objectCursor.registerContentObserver(observer)
            return objectCursor
        } catch (e: RuntimeException) {
            cursor.close()
            throw e
        }
    }

    override fun deliverResult(data: T?) {
        if (isReset) {
            close(data)
            return
        }
        val old = result
        result = data
        if (isStarted) {
            super.deliverResult(data)
        }
        // The identity check skips closing when onStartLoading re-delivers the cached object
        // itself.
        if (old != null && old !== data) {
            close(old)
        }
    }

    override fun onStartLoading() {
        result?.let { deliverResult(it) }
        // takeContentChanged also clears the flag, so one change causes one reload.
        if (takeContentChanged() || result == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    /**
     * A load that finishes after being cancelled is never delivered, so its cursor is closed here.
     */
    override fun onCanceled(data: T?) {
        close(data)
    }

    override fun onReset() {
        super.onReset()
        onStopLoading()
        close(result)
        result = null
    }

    private fun close(data: T?) = closeResource(data?.sourceCursor)
}
