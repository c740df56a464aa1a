package com.bridabex.android.database

/**
 * Server-sync status of a user playlist episode once its pending change has been pushed.
 */
object EpisodeStatusMapper {

    /** 0 (added), 1 (changed) and 2 (removed) become 3, 4 and 5; the synced states that
     *  UserPlaylistModel reads back. Anything else counts as synced (-1). */
    @JvmStatic
    fun toSyncStatus(newStatus: Int): Int = when (newStatus) {
        0 -> 3
        1 -> 4
        2 -> 5
        else -> -1
    }
}
