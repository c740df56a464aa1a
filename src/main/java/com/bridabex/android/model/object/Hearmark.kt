package com.bridabex.android.model.`object`

import android.database.Cursor

/**
 * A marked moment of an episode (a hearmarks row); position is in seconds.
 */
data class Hearmark(val id: Long, val episodeId: Long, val position: Int, val description: String?) {

    companion object {
        @JvmStatic
        fun fromCursor(c: Cursor) = Hearmark(c.getLong(c.getColumnIndexOrThrow("hearmarks__id")),
                c.getLong(c.getColumnIndexOrThrow("hearmarks_episode_id")), c.getInt(c.getColumnIndexOrThrow("hearmarks_moment_time")),
                c.getString(c.getColumnIndexOrThrow("hearmarks_description")))
    }
}
