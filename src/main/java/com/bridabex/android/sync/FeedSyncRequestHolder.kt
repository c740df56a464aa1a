/*
 * Sync state for one request, carried as the OkHttp request tag; lastModified, feedUrl and etag
 * stay mutable.
 */
package com.bridabex.android.sync

class FeedSyncRequestHolder(
        var lastModified: Long,
        lastSync: Long,
        var feedUrl: String?,
        var etag: String?,
        val prefetchAlbumArt: Boolean,
        val syncPriority: Int,
        val feedId: String?,
        requestPatience: SyncPriority
)
