package com.bridabex.android.sync.groups

import android.content.Context
import com.bridabex.android.helper.XMLHelper
import com.bridabex.android.sync.FeedSync
import com.bridabex.android.sync.FeedSyncListener
import com.bridabex.android.sync.SyncPriority

/**
 * Builds one feed's sync job (FeedSync): the feed is named by its row id, its URL or its program id, whichever was set
 * last. A full sync also prefetches the show's artwork; the skip flag fetches the feed whole, without its stored ETag;
 * the flag resolves the reference episodes that point at this feed; a silent sync sends no SYNC_COMPLETE.
 */
class SyncGroupBuilder(private val context: Context) {
    private var id = -1L
    private var url: String? = null
    private var programId: String? = null
    private var parser: XMLHelper.WrappedXmlParser? = null
    private var fullSync = true
    private var silent = false
    private var skipFlag = false
    private var flag = false
    private var priority = SyncPriority.IMPATIENT
    private var type = SyncGroupType.DEFAULT
    private var listener: FeedSyncListener? = null

    fun setId(podcastId: Long) {
        id = podcastId; url = null; programId = null
    }

    fun setUrl(feedUrl: String) {
        id = -1L; url = feedUrl; programId = null
    }

    fun setFeedUrl(feedUrl: String) = setUrl(feedUrl)

    fun setProgramId(programId: String) {
        id = -1L; url = null; this.programId = programId
    }

    fun setParser(parser: XMLHelper.WrappedXmlParser) {
        this.parser = parser
    }

    fun setFullSync(fullSync: Boolean) {
        this.fullSync = fullSync
    }

    fun setSilent(silent: Boolean) {
        this.silent = silent
    }

    fun setSkipFlag(skip: Boolean) {
        skipFlag = skip
    }

    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    fun setPriority(priority: SyncPriority) {
        this.priority = priority
    }

    fun setType(type: SyncGroupType) {
        this.type = type
    }

    fun setListener(listener: FeedSyncListener) {
        this.listener = listener
    }

    fun build() = FeedSync(context.applicationContext, id, url, programId, parser, priority, type, fullSync, skipFlag, flag,
            silent, listener)
}
