package com.bridabex.android.sync

interface FeedSyncListener {

    /**
     * indicates that a feed was synced normally: its show and episodes are stored (or it was unchanged).
     */
    fun onSyncStarted()

    /**
     * indicates that the synced feed's show is stored.
     *
     * @param syncTime the show's podcast id.
     */
    fun onSyncFinished(syncTime: Long)

    /**
     * indicates that the sync is over, whether or not it finished normally.
     */
    fun onSyncCancelled()
}
