package com.bridabex.android.database.objectcursors.abstracts

import android.database.ContentObserver
import android.database.Cursor
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.util.getStringListAt
import java.io.InvalidClassException
import timber.log.Timber

/**
 * Wraps a Cursor and reads typed values through column indices that cacheIndices caches once. A
 * swap does not recompute them, so a swapped-in cursor must have the same column layout.
 */
abstract class ObjectCursor(sourceCursor: Cursor) {

    var sourceCursor: Cursor? = sourceCursor
        private set

    /** abstract methods */
    protected abstract fun getIdImpl(): Long

    protected abstract fun cacheIndices()

    /**
     * Returns the current position of this Cursor in query result list, starting at 0
     */
    val position: Int
        get() = sourceCursor?.position ?: -1

    /**
     * The amount of results in the current Cursor of this ObjectCursor
     */
    val count: Int
        get() = sourceCursor?.count ?: -1

    /**
     * Retrieve the id of the current item
     */
    val id: Long
        get() = getIdImpl()

    /**
     * Hook for the id column index; does nothing here
     */
    fun setIdIndex(index: Int) {}

    /**
     * Find index for a given id, restoring the original position afterwards
     */
    fun indexForId(objId: Long): Int {
        // Returns -1 when the cursor is null or empty, or when no row has objId.
        val originalPosition = position
        var index = -1
        if (moveToFirst()) {
            do {
                if (id == objId) {
                    index = position
                    break
                }
            } while (moveToNext())
            // Runs both after a match and after the loop ends past the last row, so the caller's
            // row is kept either way.
            move(originalPosition) // restore position
        }
        return index
    }

    /**
     * move current item to first position
     */
    fun moveToFirst(): Boolean {
        return sourceCursor?.moveToFirst() ?: false
    }

    /**
     * move current item forwards
     */
    fun moveToNext(): Boolean {
        return sourceCursor?.moveToNext() ?: false
    }

    /**
     * move current item to dedicated position
     */
    fun move(idx: Int): Boolean {
        return sourceCursor?.moveToPosition(idx) ?: false
    }

    /**
     * register content observer to current source cursor
     */
    fun registerContentObserver(observer: ContentObserver) {
        sourceCursor?.registerContentObserver(observer)
    }

    /**
     *  Swap original source cursor referenced in this ObjectCursor with target source cursor
     *  Returns the old cursor, unless its reference has already been injected in this ObjectCursor,
     *  in which case null is returned
     */
    private fun swapCursorImpl(cursor: Cursor?): Cursor? {
        // Passing the same reference returns null and leaves that cursor open. Otherwise the
        // previous cursor is already closed by the time it is returned.
        val prev = sourceCursor
        if (prev == cursor) {
            return null // no change in cursor
        }
        sourceCursor = cursor
        // new cursor has been assigned already -- close original cursor and return
        ResourceCloser.closeResource(prev)
        return prev
    }

    /**
     * Takes the other ObjectCursor's Cursor by reference, so both wrappers then hold the same
     * Cursor.
     */
    fun swapCursor(objCursor: ObjectCursor?): Cursor? {
        return swapCursorImpl(objCursor?.sourceCursor)
    }

    fun swapRawCursor(cursor: Cursor?): Cursor? {
        return swapCursorImpl(cursor)
    }

    /** "safe" getter helpers that will check resultset validity for dedicated column */
    fun getLongSafe(cursor: Cursor?, idx: Int): Long {
        // Only -1, which getColumnIndex gives for a missing column, is intercepted, and other
        // indices go to the cursor unchanged. A null cursor or -1 yields 0 here, and the other
        // helpers yield null or an empty list the same way.
        cursor?.let {
            when (idx) {
                -1 -> Timber.w("IDX is -1")
                else -> return it.getLong(idx)
            }
        }
        return 0
    }

    fun getIntSafe(cursor: Cursor?, idx: Int): Int {
        cursor?.let {
            when (idx) {
                -1 -> Timber.w("IDX is -1")
                else -> return it.getInt(idx)
            }
        }
        return 0
    }

    fun getStringSafe(cursor: Cursor?, idx: Int): String? {
        cursor?.let {
            when (idx) {
                -1 -> Timber.w("IDX is -1")
                else -> return it.getString(idx)
            }
        }
        return null
    }

    fun getBlobSafe(cursor: Cursor?, idx: Int): ByteArray? {
        cursor?.let {
            when (idx) {
                -1 -> Timber.w("IDX is -1")
                else -> return it.getBlob(idx)
            }
        }
        return null
    }

    fun getStringListSafe(cursor: Cursor?, idx: Int): ArrayList<String> {
        cursor?.let {
            when (idx) {
                -1 -> Timber.w("IDX is -1")
                else -> return it.getStringListAt(idx)
            }
        }
        return ArrayList() // safe fallback
    }

    companion object {
        /**
         * Centralized factory to create objectCursor based on cursor type
         */
        fun <T : ObjectCursor> create(classRef: Class<T>, cursor: Cursor): ObjectCursor? {
            // Indices are cached here because constructors don't do it, so a subclass built
            // directly reads only defaults. An unsupported class throws InvalidClassException, so
            // null is never returned.
            val objectCursor: ObjectCursor
            when(classRef) {
                EpisodeCursor::class.java -> objectCursor = EpisodeCursor(cursor)
                // case-add: additional objectcursor types here
                else -> throw InvalidClassException("cannot build unsupported objectCursor type ${classRef.simpleName}")
            }
            objectCursor.cacheIndices()
            return objectCursor
        }
    }
}
