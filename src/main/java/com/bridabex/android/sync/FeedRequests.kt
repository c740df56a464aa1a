package com.bridabex.android.sync

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The URLs feed syncs request. A feed URL is its own key once normalized (scheme and host lower-cased, spaces
 * trimmed); a program id that is not a web URL has no feed URL of its own here.
 */
object FeedRequests {

    @JvmStatic
    fun buildUrlKey(url: String, priority: SyncPriority): HttpUrl? = url.trim().toHttpUrlOrNull()

    @JvmStatic
    fun buildProgramUrl(programId: String, priority: SyncPriority): HttpUrl? = buildUrlKey(programId, priority)

    /** The URL to fetch for [url], or null when it is no http(s) URL. */
    @JvmStatic
    fun buildRequest(url: String, priority: SyncPriority): String? = buildUrlKey(url, priority)?.toString()
}
