package com.bridabex.android.sync

interface FeedSyncListener {

    /**
     * indicates that a sync has started
     */
    fun onSyncStarted()

    /**
     * indicates that a sync has finished.
     *
     * @param syncTime the sync timestamp.
     */
    fun onSyncFinished(syncTime: Long)

    /**
     * Unlike onSyncFinished, this reports no sync timestamp.
     */
    fun onSyncCancelled()
}
