/*
 * Builder gathers show ids, feed URLs and settings shared by all of them. build() turns each entry
 * into one FeedSync, ids first and URLs after. sync() runs them in that order on the calling
 * thread and counts those whose sync returned true; execute() runs the same sync() on the io
 * scheduler and drops the count.
 */
package com.bridabex.android.sync

import android.content.Context
import com.bridabex.android.sync.groups.SyncGroupType
import rx.Observable
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Several feeds synced one after another, silently (FeedSync each); one feed's failure does not stop the others.
 */
class SyncGroups private constructor(private val feeds: List<FeedSync>) {

    /** Syncs on a background thread. */
    fun execute() {
        // The count is discarded. Because sync() catches each feed's exception, onError sees only
        // failures outside those per-feed calls.
        Observable.fromCallable { sync() }.subscribeOn(Schedulers.io())
                .subscribe({ }, { Timber.e(it, "Error syncing a group of feeds") })
    }

    /** Syncs on this thread; returns how many feeds were read anew. */
    fun sync(): Int {
        var parsed = 0
        for (feed in feeds) {
            try {
                // A throwing feed is logged and not counted, and the loop moves on to the next
                // feed.
                if (feed.sync()) parsed++
            } catch (e: Exception) {
                Timber.e(e, "Error syncing a feed")
            }
        }
        return parsed
    }

    class Builder(private val context: Context) {
        private val feedUrls = ArrayList<String>()
        private val podcastIds = ArrayList<Long>()
        private var forceRefresh = false
        private var prefetchImages = false
        /**
         * Runs that never call withSyncPriority get PATIENT.
         */
        private var priority = SyncPriority.PATIENT
        /**
         * One listener is shared by every feed built, so register it before build().
         */
        private var listener: FeedSyncListener? = null

        fun addFeed(feedUrl: String) = apply { feedUrls.add(feedUrl) }

        fun addFeed(podcastId: Long) = apply { podcastIds.add(podcastId) }

        /** Fetches the feeds whole, without their stored ETags. */
        fun forceRefresh(force: Boolean) = apply { forceRefresh = force }

        fun withImagePrefetch(prefetch: Boolean) = apply { prefetchImages = prefetch }

        fun withSyncPriority(priority: SyncPriority) = apply { this.priority = priority }

        fun registerListener(listener: FeedSyncListener) = apply { this.listener = listener }

        fun build(): SyncGroups {
            // Feeds named only by URL get -1 as their id.
            val feeds = podcastIds.map { feed(it, null) } + feedUrls.map { feed(-1L, it) }
            return SyncGroups(feeds)
        }

        /**
         * prefetchImages fills the full-sync slot and forceRefresh the skip flag. The reference
         * flag is always false and silent is always true, so these feeds send no SYNC_COMPLETE of
         * their own.
         */
        private fun feed(podcastId: Long, feedUrl: String?) = FeedSync(context.applicationContext, podcastId, feedUrl, null,
                null, priority, SyncGroupType.DEFAULT, prefetchImages, forceRefresh, false, true, listener)
    }
}
