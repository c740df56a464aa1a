/*
 * Syncs the feed and OPML nodes of one active folder, one node at a time. queueFolderForSync makes
 * a folder active, and checkActiveFolder starts the first entry of its unprocessedNodes list
 * whenever nothing is running. syncNode sends that node through an Rx chain that looks it up
 * locally, fetches and classifies it if it is absent, and reports back through nodeFinished.
 * nodeFinished frees the running slot and drops the node from the list. The finish and error
 * actions then call checkActiveFolder to start the next node, and nested OPML files append their
 * feeds through addNodesToHopper.
 */
package com.bridabex.android.sync

import android.content.Context
import android.util.LongSparseArray
import com.bridabex.android.event.DurationHolder
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.helper.XMLHelper as XmlHelper
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.SectionedOpmlModel
import com.bridabex.android.model.`object`.OpmlContent
import com.bridabex.android.model.`object`.OpmlContentNode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.opml.model.SectionedOpmlReader
import com.bridabex.android.sync.groups.SyncGroupBuilder
import com.bridabex.android.sync.groups.SyncGroupType
import com.bridabex.android.util.SchedulerTransformers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.lang.ref.WeakReference

object StationsSyncController {

    /**
     * Pending folders keyed by folder id; LongSparseArray keeps keys sorted, so
     * selectActiveFolder's valueAt(0) picks the lowest id, and entries leave only through
     * clearActiveFolder.
     */
    private val folderSyncQueue = LongSparseArray<SyncOperationData>()

    /**
     * Nodes whose sync is in flight; startSyncing never lets it hold more than one entry, and
     * checkActiveFolder starts nothing while it is non-empty.
     */
    private val runningSyncs = ArrayList<OpmlContentNode>()
    /**
     * Folder whose nodes are being synced, or null when idle; nodeFinished ignores list changes
     * for any other folder id.
     */
    private var activeSyncData: SyncOperationData? = null
    /**
     * Application context held weakly by the singleton and refreshed on every public call;
     * syncNode skips the node if it has been collected.
     */
    private var weakContext: WeakReference<Context>? = null

    private fun clearActiveFolder() {
        if (activeSyncData != null) {
            Timber.d("clearActiveFolder - folder sync canceled/completed - id: " + activeSyncData!!.folderId)
            folderSyncQueue.remove(activeSyncData!!.folderId)
            activeSyncData = null
        }
    }

    @Synchronized
    private fun checkActiveFolder() {
        if (activeSyncData == null) {
            return
        }
        // Example: folder 7 with nodes A and B starts A; when A finishes only B remains, so B
        // starts; when B finishes the list is empty, folder 7 is removed and, with nothing else
        // queued, nothing starts.
        if (runningSyncs.size < 1 && folderSyncQueue.size() > 0) {
            if (activeSyncData!!.unprocessedNodes.isEmpty()) {
                clearActiveFolder()
                selectActiveFolder()
            }
            // Null here when the queue was emptied by the switch above.
            activeSyncData?.let { startSyncing(it) }
        }
    }

    @JvmStatic
    fun queueFolderForSync(context: Context, folderId: Long, sectionNodes: ArrayList<OpmlContentNode>) {
        Timber.d("queueFolderForSync")
        synchronized(this) {
            weakContext = WeakReference(context.applicationContext)
            // A new request drops the previous folder from the queue; a node of that folder still
            // in flight is later ignored by nodeFinished because its folder id no longer matches.
            if (activeSyncData != null) {
                Timber.d("queueFolderForSync - canceling prev folder sync - id: " + activeSyncData!!.folderId)
                clearActiveFolder()
            }
            Timber.d("queueFolderForSync - starting folder sync - id: " + folderId)
            // sectionNodes is held, not copied, so the caller's list loses entries as nodes
            // finish.
            val syncData = SyncOperationData(folderId, sectionNodes)
            folderSyncQueue.put(folderId, syncData)
            selectActiveFolder()
            // If a node of the previous folder is still running, this starts nothing, and the new
            // folder begins once that node is released and checkActiveFolder runs again.
            checkActiveFolder()
        }
    }

    @JvmStatic
    fun addNodesToHopper(context: Context, folderId: Long,
                                 list: List<OpmlContentNode>) {
        synchronized(this) {
            weakContext = WeakReference(context.applicationContext)
            // Nodes for a folder that is not queued, including one replaced by a newer request,
            // are dropped.
            val syncData = folderSyncQueue.get(folderId) ?: return
            //no point saving feeds that have already been synced
            val newNodes = list.filter { it.contentType == XmlHelper.DocumentType.UNKNOWN.value && !syncData.unprocessedNodes.contains(it) }
            if (newNodes.isNotEmpty()) {
                syncData.opmlId = newNodes[0].sectionId
                syncData.unprocessedNodes.addAll(newNodes)
            }
            checkActiveFolder()
        }
    }

    private fun selectActiveFolder() {
        if (activeSyncData == null && folderSyncQueue.size() > 0) {
            activeSyncData = folderSyncQueue.valueAt(0)
        }
    }

    private fun startSyncing(data: SyncOperationData) {
        if (runningSyncs.size >= 1) {
            return
        }
        val list = data.unprocessedNodes

        for (sync in runningSyncs) {
            list.remove(sync)
        }

        // Starts only the first entry; the node stays in unprocessedNodes while it runs and is
        // removed only by nodeFinished.
        for (node in data.unprocessedNodes) {
            if (runningSyncs.size >= 1) {
                break
            }
            // Registered before syncNode, so any checkActiveFolder call made during the sync sees
            // the slot taken.
            runningSyncs.add(node)
            syncNode(data.folderId, node)
        }
    }

    private fun syncNode(folderId: Long, nodeToSync: OpmlContentNode) {
        val context = weakContext?.get() ?: return
        val url = nodeToSync.url
        // Stored podcast lookup by URL, then a stored OPML lookup when no podcast matches, then
        // PodcastSyncHandler; the success and error actions both end in checkActiveFolder.
        PodcastModel.get(context).getPodcastByUrl(url)
                .map(OpmlContentMapper(context, url))
                .map(PodcastSyncHandler(url, context, folderId, nodeToSync))
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(SyncFinishedAction, SyncErrorAction(context, nodeToSync, folderId))
    }

    @Synchronized
    private fun nodeFinished(context: Context, node: OpmlContentNode,
                             type: Int, folderId: Long) {
        Timber.d("nodeFinished")
        runningSyncs.remove(node)
        // A type of -1 or a node without a database id leaves the stored content type unchanged,
        // but the node is still released.
        if (type != -1 && node.id != -1L) {
            SectionedOpmlModel.getInstance(context).updateNodeWithContentType(node.id, type).toBlocking().single()
        }

        // A result from a folder replaced after this node started only frees the running slot and
        // leaves the new folder's list untouched.
        if (activeSyncData == null || folderId != activeSyncData!!.folderId) {
            Timber.d("nodeFinished - sync/active folder id mismatch - sync:" +
                    folderId + " active:" + activeSyncData?.folderId)
            return
        }
        //sucessful sync

        val nodes = activeSyncData!!.unprocessedNodes

        // Matched by URL rather than identity, and only the first match is removed.
        nodes.firstOrNull { node.url == it.url }
                ?.let { nodes.remove(it) }

        // Only RSS results post a DurationHolder event for the folder.
        if (type == XmlHelper.DocumentType.RSS.value) {
            EventBus.getDefault().post(DurationHolder(folderId))
        }
    }

    /**
     * Runs after PodcastSyncHandler returns; if an RSS node has not yet reached onSyncStarted it
     * still holds the slot, so this starts nothing.
     */
    private object SyncFinishedAction : rx.functions.Action1<Boolean> {
        override fun call(success: Boolean) {
            checkActiveFolder()
        }
    }

    private class SyncErrorAction(
            private val context: Context,
            private val node: OpmlContentNode,
            private val folderId: Long
    ) : rx.functions.Action1<Throwable> {
        /**
         * Any failure in the chain counts as a finished node with no type, so the folder moves on
         * instead of stalling on that node.
         */
        override fun call(e: Throwable) {
            Timber.d(e)
            nodeFinished(context, node, -1, folderId)
            checkActiveFolder()
        }
    }

    private class OpmlContentMapper(
            private val context: Context,
            private val url: String
    ) : rx.functions.Func1<Podcast?, Pair<Podcast?, OpmlContent?>> {
        /**
         * The OPML table is queried only when no podcast matches the URL, so at most one side of
         * the pair is non-null.
         */
        override fun call(podcast: Podcast?): Pair<Podcast?, OpmlContent?> {
            return Pair(
                    podcast,
                    if (podcast == null) {
                        SectionedOpmlModel.getInstance(context)
                                .getOpmlByUrl(url)
                                .toBlocking()
                                .value()
                    } else {
                        null
                    }
            )
        }
    }

    private class PodcastSyncHandler(
            private val url: String,
            private val context: Context,
            private val folderId: Long,
            private val node: OpmlContentNode
    ) : rx.functions.Func1<Pair<Podcast?, OpmlContent?>, Boolean> {
        override fun call(localPair: Pair<Podcast?, OpmlContent?>): Boolean {
            val podcast = localPair.first
            val opmlContent = localPair.second
            // Neither table knows the URL, so it is fetched to learn whether it is OPML or RSS,
            // and toBlocking waits here until the type is known.
            if (podcast == null && opmlContent == null) { //not in the DB, sync
                XmlHelper.getFeedType(url).map(object : rx.functions.Func1<XmlHelper.WrappedXmlParser?, Unit> {
                    override fun call(wrappedParser: XmlHelper.WrappedXmlParser?) {
                        val type = wrappedParser?.documentType
                        val parser = wrappedParser?.parser
                        if (wrappedParser == null || type == null || parser == null) {
                            nodeFinished(context, node, -1, folderId)
                            return
                        }
                        if (type == XmlHelper.DocumentType.OPML) {
                            val reader = SectionedOpmlReader()
                            val opml = reader.parseOpmlFile(parser)
                            //first, add opml to db
                            val id = SectionedOpmlModel.getInstance(context).insertOpml(opml).toBlocking().value()
                            //load all those nodes from the db
                            val nodeCursor = SectionedOpmlModel.getInstance(context)
                                    .getSyncedFeedsFromSection(id).toBlocking().single()
                            val nodes = OpmlContentNode.listFromCursor(nodeCursor)
                            IoUtils.closeResource(nodeCursor)

                            //the stations will need to be pulled from the DB now
                            addNodesToHopper(context, folderId, nodes)
                            nodeFinished(context, node, type.value, folderId)
                        } else if (type == XmlHelper.DocumentType.RSS) {
                            val syncBuilder = SyncGroupBuilder(context)
                            syncBuilder.setPriority(SyncPriority.IMPATIENT)
                            syncBuilder.setParser(wrappedParser)
                            syncBuilder.setUrl(url)
                            syncBuilder.setType(SyncGroupType.DEFAULT)
                            // The node is released in onSyncStarted rather than when the feed sync
                            // ends, so the next folder node can start while this feed is still
                            // syncing.
                            syncBuilder.setListener(object : FeedSyncListener {
                                override fun onSyncStarted() {
                                    Timber.d("syncNode.onNormalSyncFinished - feed sync completed")
                                    nodeFinished(context, node, type.value, folderId)
                                    checkActiveFolder()
                                }

                                // When the feed sync ends, the podcast it produced is added to the
                                // folder.
                                override fun onSyncFinished(feedId: Long) {
                                    Timber.d("syncNode.onPodcastSyncFinished - feed sync completed - feedId: " + feedId)
                                    updateFolderWithProgramId(context, folderId, feedId)
                                }

                                override fun onSyncCancelled() {
                                }
                            })
                            val syncer = syncBuilder.build()
                            syncer.start()
                        } else {
                            // Any other document type releases the node without a type.
                            nodeFinished(context, node, -1, folderId)
                        }
                    }
                }).toBlocking().single()
            } else {
                // Already stored locally, so there is no fetch: the node is released as RSS if a
                // podcast matched and as OPML otherwise.
                nodeFinished(context, node, if (podcast != null) XmlHelper.DocumentType.RSS.value else XmlHelper.DocumentType.OPML.value, folderId)
            }
            return true
        }
    }

    private class FolderProgramUpdater(
            private val context: Context,
            private val folderId: Long
    ) : rx.functions.Func1<Podcast?, Boolean> {
        override fun call(podcast: Podcast?): Boolean {
            var success = false
            // No podcast, or one with no programId, leaves the folder unchanged and returns false.
            val programId = podcast?.programId

            if (programId != null) {
                success = FolderModel.getInstance(context)
                        .addPodcastToFolder(folderId, programId).toBlocking().single()
            }
            Timber.d("updateFolderWithProgramId - update success: " + success)
            return success
        }
    }

    private fun updateFolderWithProgramId(context: Context, folderId: Long, podcastId: Long): Boolean {
        Timber.d("updateFolderWithProgramId")
        return PodcastModel.get(context).getPodcast(podcastId)
                .map(FolderProgramUpdater(context, folderId))
                .toBlocking()
                .single()
    }

    /**
     * Per-folder sync state; unprocessedNodes is the work queue whose first entry is the next node
     * to sync, and opmlId keeps the section id of the last batch added by addNodesToHopper.
     */
    internal data class SyncOperationData(
            val folderId: Long,
            val unprocessedNodes: ArrayList<OpmlContentNode>,
            var opmlId: Long = -1
    )
}
