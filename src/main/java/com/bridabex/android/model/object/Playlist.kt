package com.bridabex.android.model.`object`

import android.content.Context
import android.database.Cursor
import com.bridabex.android.R

/**
 * A user playlist ("mixtape", a user_playlists row). serverId is the mixtape id on the server, null until synced;
 * two playlists are equal when their server ids are. An untitled one (as the server's new default playlist) has title "".
 */
class Playlist(val id: Long, val serverId: String?, title: String?, val description: String?, val imageUrl: String?,
               val programId: String?, val isPublic: Boolean, val syncStatus: Int) {

    val title: String = title ?: ""

    val uid: Long get() = id
    val name: String get() = title
    val image: String? get() = imageUrl
    val groupId: String? get() = programId

    fun serverSyncStatus() = syncStatus

    override fun equals(other: Any?) = other is Playlist && other.serverId == serverId
    override fun hashCode() = serverId.hashCode()

    companion object {
        /** The i-th (1 to 8) of the cover images under baseUrl. */
        @JvmStatic
        fun imageUrlFor(baseUrl: String, i: Int) = "$baseUrl$i"

        @JvmStatic
        fun defaultImageUrl(baseUrl: String) = imageUrlFor(baseUrl, 1)

        @JvmStatic
        fun buildImageUrl(baseUrl: String) = defaultImageUrl(baseUrl)

        @JvmStatic
        fun getDefaultImage(baseUrl: String) = defaultImageUrl(baseUrl)

        /** Whether imageUrl is one of the playlist cover images. */
        @JvmStatic
        fun isInPlaylist(context: Context, imageUrl: String?): Boolean {
            val baseUrl = context.getString(R.string.ugc_playlist_image_baseurl)
            return (1..8).any { imageUrlFor(baseUrl, it) == imageUrl }
        }

        @JvmStatic
        fun fromCursor(c: Cursor): Playlist {
            fun str(col: String) = c.getString(c.getColumnIndexOrThrow(col))
            return Playlist(c.getLong(c.getColumnIndexOrThrow("user_playlists__id")), str("user_playlists_server_id"),
                    str("user_playlists_title"), str("user_playlists_description"), str("user_playlists_image_url"),
                    str("user_playlists_program_id"), c.getInt(c.getColumnIndexOrThrow("user_playlists_is_public")) == 1,
                    c.getInt(c.getColumnIndexOrThrow("user_playlists_server_sync_status")))
        }
    }
}
