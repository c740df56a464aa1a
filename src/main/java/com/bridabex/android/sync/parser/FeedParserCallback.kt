/*
 * Turns the parser's callbacks for one feed into podcast and episode database writes. onStart
 * loads the stored episodes keyed by guid for the podcast id held in the request holder's
 * lastModified. onPodcast finds or adds the podcast and may reload that map when it settles on
 * another id. onEpisode sorts each episode into batches that onComplete writes in order before
 * handing all episodes to the sync service, while onPromos stores promos for the feed's program
 * id. Progress goes out as updateProcessStatus values, and onError resets the podcast's sync
 * state.
 */
package com.bridabex.android.sync.parser

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.isMeteredNetwork
import com.bridabex.android.helper.logException
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.EpisodeSyncService
import com.bridabex.android.model.Url2ProgramIdModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.PromptModel
import com.bridabex.android.model.UserPlaylistModel as UserPlaylistStore
import com.bridabex.android.sync.FeedSyncListener
import com.bridabex.android.sync.FeedSyncRequestHolder
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import com.bridabex.android.sync.parser.metadata.PodcastMetadata
import com.bridabex.android.sync.parser.metadata.PromoMetadata
import com.bridabex.android.util.SchedulerTransformers
import java.util.Arrays
import timber.log.Timber

/**
 * mPrefetchAlbumArt gates only the podcast image prefetch in onComplete, while episode inserts
 * take the request holder's prefetchAlbumArt instead.
 */
public class FeedParserCallback(private val mContext: Context,
                                private val mProcessUpdateListener: ProcessUpdateListener,
                                private val mRequestHolder: FeedSyncRequestHolder,
                                private val mSyncListener: FeedSyncListener,
                                private val mPrefetchAlbumArt: Boolean) : FeedParser.RssParserCallback {
    private val mPodcastModel: PodcastModel

    private val mEpisodeModel: EpisodeModel
    private var mPodcastMetadata: PodcastMetadata? = null

    /**
     * Makes sure onSyncFinished fires at most once, even if onPodcast runs more than once.
     */
    private var mFeedMetadataSent: Boolean = false

    /**
     * Built only for episodes with a play order while the request holder has a feedId, and
     * reconciled against that feed in onComplete.
     */
    private val mUserPlaylistEpisodes = ArrayList<Episode>()
    /**
     * Episodes whose guid has no stored row, each guid queued once.
     */
    private val mEpisodesToInsert = ArrayList<EpisodeMetadata>()
    /**
     * Episodes whose guid matched a stored row, carrying that row's id and status.
     */
    private val mEpisodesToUpdate = ArrayList<EpisodeMetadata>()
    /**
     * Episodes with playOrder -1, resolved against the feed URL in onComplete; they still also
     * pass through the insert or update sorting.
     */
    private val mSourceEpisodes = ArrayList<EpisodeMetadata>()

    /**
     * Maps a guid to its non-empty tag array; a later episode with the same guid replaces the
     * entry.
     */
    private val mTagMap = HashMap<String, Array<String>>()
    /**
     * Guids already queued for insert, so a guid repeated in the feed is inserted only for its
     * first occurrence.
     */
    private val mFeedGuids = HashSet<String>()

    /**
     * Maps an episode guid to its stored row id and local status for this podcast. It is filled in
     * onStart and refilled when onPodcast settles on a different podcast id.
     */
    private val mLocalEpisodes = HashMap<String, Pair<Long, Int>>()

    /**
     * This stays -1 until onPodcast runs, and processTopicsAndTags passes it on as it is.
     */
    private var mPodcastID = -1L

    init {
        mPodcastModel = PodcastModel.getInstance(mContext)
        mEpisodeModel = EpisodeModel.getInstance(mContext)
    }

    /**
     * Sends both new and existing episodes, with the inserts first. This needs onPodcast to
     * have run, because the metadata is asserted non-null.
     */
    private fun processTopicsAndTags() {
        // The list is copied, so mEpisodesToInsert and mEpisodesToUpdate are left as they were.
        val curatedEpisodes = ArrayList(mEpisodesToInsert)
        curatedEpisodes.addAll(mEpisodesToUpdate)
        // Works on a new thread and delivers on the main thread; the result is ignored and only
        // errors are logged.
        EpisodeSyncService.Factory.getInstance(mContext).syncEpisodes(mPodcastID, mPodcastMetadata!!, curatedEpisodes)
                .compose(SchedulerTransformers.newThreadToMain()).subscribe(rx.functions.Action1<Boolean> { }, rx.functions.Action1<Throwable> { logExceptionToApp(it) })
    }

    override fun onError() {
        mProcessUpdateListener.updateProcessStatus(7)
        // Only with a known podcast id: clears its sync status and turns off the episode sweep
        // that onPodcast turned on.
        if(mRequestHolder.lastModified > -1) {
            mPodcastModel.setPodcastSyncStatus(mRequestHolder.lastModified, -1, null)
            mEpisodeModel.setEpisodeSweep(mRequestHolder.lastModified, false)
        }
    }

    override fun onPodcast(metadata: PodcastMetadata) {
        mPodcastMetadata = metadata
        var podcast: Podcast? = null
        // Blocks the calling thread: with an id held it looks the podcast up by id, otherwise it
        // matches by metadata.
        if(mRequestHolder.lastModified != -1L) podcast = mPodcastModel.getPodcast(mRequestHolder.lastModified).toBlocking().single() as Podcast?
        else podcast = mPodcastModel.getPodcastByMetadata(metadata).toBlocking().single() as Podcast?
        if(podcast != null && mRequestHolder.lastModified != podcast.id) {
            mRequestHolder.lastModified = podcast.id
            mLocalEpisodes.clear()
            mLocalEpisodes.putAll(mEpisodeModel.getLocalEpisodes(mRequestHolder.lastModified))
        }

        val podcastId: Long
        // Still -1 means no stored podcast, so a row is added, and feedUrl is recorded because
        // resolveReferences in onComplete asserts it non-null.
        if (mRequestHolder.lastModified == -1L) {
            podcastId = mPodcastModel.addPodcast(metadata, mRequestHolder.syncPriority, System.currentTimeMillis())
            mRequestHolder.feedUrl = metadata.feedUrl
            mRequestHolder.lastModified = podcastId
        } else {
            podcastId = mRequestHolder.lastModified
            mPodcastModel.updatePodcastMetadata(podcastId, metadata, System.currentTimeMillis())
        }
        mPodcastID = podcastId

        val programId = metadata.collectionId

        if (programId != null) {
            Url2ProgramIdModel.getInstance(mContext).associateFeedUrlWithProgramId(programId, metadata.feedUrl)
                    .compose(SchedulerTransformers.newThreadToMain()).subscribe()
        }

        // Turned on here and turned off again by onError.
        mEpisodeModel.setEpisodeSweep(podcastId, true)

        if (!mFeedMetadataSent) {
            mSyncListener.onSyncFinished(podcastId)
            mFeedMetadataSent = true
        }
    }

    override fun onStart() {
        mProcessUpdateListener.updateProcessStatus(2)
        if(mRequestHolder.lastModified > -1) {
            mLocalEpisodes.clear()
            mLocalEpisodes.putAll(mEpisodeModel.getLocalEpisodes(mRequestHolder.lastModified))
        }
    }

    override fun onEpisode(episode: EpisodeMetadata) {
        mProcessUpdateListener.updateProcessStatus(3)
        var episodeToUpdate: Episode.Builder
        // There is no early return, so source episodes also reach the guid matching below.
        if (episode.playOrder == -1) {
            mSourceEpisodes.add(episode)
        } else if (mRequestHolder.feedId != null) {
            episodeToUpdate = Episode.Builder()
            episodeToUpdate.setGuid(episode.guid)
            episodeToUpdate.setTitle(episode.title)
            episodeToUpdate.setSummary(episode.summary)
            episodeToUpdate.setPubDate(episode.pubDate)
            // avoid null tags
            if (episode.tags != null) {
                episodeToUpdate.setTags(Arrays.asList(*episode.tags))
            }
            if (episode.url != null) {
                episodeToUpdate.setUrl(episode.url)
            }
            if (episode.imageUrl != null) {
                episodeToUpdate.setImageUrl(episode.imageUrl)
            }
            mUserPlaylistEpisodes.add(episodeToUpdate.build())
        }

        // Empty or null tag arrays are never stored.
        if(episode.tags != null && episode.tags.isNotEmpty()) {
            mTagMap.put(episode.guid!!, episode.tags)
        }

        episode.isNew = false

        // A guid found locally goes to the update list every time it appears. An unknown guid is
        // inserted only once: if the feed lists unknown guid A twice, the second copy is dropped.
        val localEpisode = mLocalEpisodes[episode.guid]
        if (localEpisode != null) {
            episode.localId = localEpisode.first
            episode.localStatus = localEpisode.second

            mEpisodesToUpdate.add(episode)
        } else if (!mFeedGuids.contains(episode.guid)) {
            // Takes the podcast id as it stands at this moment, which is still -1 if onPodcast has
            // not yet run for a new podcast.
            episode.podcastId = mRequestHolder.lastModified
            mEpisodesToInsert.add(episode)
            mFeedGuids.add(episode.guid!!)
        }
    }

    override fun onComplete() {
        mProcessUpdateListener.updateProcessStatus(4)
        // Holding feedId non-null is safe here, because this list is only filled when feedId was
        // non-null.
        if(mUserPlaylistEpisodes.size > 0) {
            Timber.d("Episodes to reconcile %d", mUserPlaylistEpisodes.size)
            UserPlaylistStore.getInstance(mContext)
                    .reconcileUserPlaylistFeed(mRequestHolder.feedId!!, mUserPlaylistEpisodes)
                    .subscribe()
        }

        // Updates are written before inserts, and both before source resolution.
        if (mEpisodesToUpdate.size > 0) {
            Timber.d("Episodes to update %d", mEpisodesToUpdate.size)
            mEpisodeModel.bulkUpdateEpisodes(mEpisodesToUpdate)
        }

        if (mEpisodesToInsert.size > 0) {
            Timber.d("Episodes to insert %d", mEpisodesToInsert.size)
            mEpisodeModel.bulkInsertEpisodes(mEpisodesToInsert, mRequestHolder.prefetchAlbumArt)
        }

        if (mSourceEpisodes.size > 0) {
            Timber.d("Episode sources to resolve %d", mSourceEpisodes.size)
            // The feed URL must be set, either by the request or by onPodcast for a new
            // podcast.
            mEpisodeModel.resolveReferences(mRequestHolder.feedUrl!!, mSourceEpisodes,
                    mPodcastMetadata!!, mRequestHolder.lastModified)
        }

        if(mPodcastMetadata != null) {
            // Prefetches only with a non-empty image URL, the constructor flag set, and a network
            // that is not metered.
            if(!TextUtils.isEmpty(mPodcastMetadata!!.imageUrl) && mPrefetchAlbumArt && !isMeteredNetwork(mContext)) {
                mProcessUpdateListener.updateProcessStatus(5)
                Timber.d("Prefetching album art from %s", mPodcastMetadata!!.imageUrl)
                ImageHelper.prefetchImageAsync(mContext, mPodcastMetadata!!.imageUrl, 640)
                        .compose(SchedulerTransformers.mainToMain())
                        .subscribe(ImagePrefetchedLogger, rx.functions.Action1<Throwable> { t ->
                            Timber.e(t, "Error prefetching album art %s", mPodcastMetadata!!.imageUrl)
                        })
            }
        }

        mProcessUpdateListener.updateProcessStatus(6)
        // Runs last, and requires onPodcast to have run before onComplete.
        processTopicsAndTags()
    }

    /**
     * Requires onPodcast first. Promos are handled only when the feed has a program id.
     */
    override fun onPromos(promos: List<PromoMetadata>) {
        // Asserts onPodcast already ran.
        val programId = mPodcastMetadata!!.collectionId

        if (programId != null) {
            // Adds a prompt only when the lookup cursor has no rows, and closes the cursor in both
            // cases.
            PromptModel.getInstance(mContext).getPrompt(1, programId)
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe(rx.functions.Action1<Cursor> { cursor ->
                        if(!cursor.moveToFirst()) {
                            PromptModel.getInstance(mContext).addPrompt(1, programId)
                                    .compose(SchedulerTransformers.newThreadToMain())
                                    .subscribe(rx.functions.Action1<Uri> {
                                        Timber.d("prompt added for $programId")
                                    }, PromptInsertErrorLogger)
                        }
                        ResourceCloser.closeResource(cursor)
                    })

            // Runs alongside the prompt check above, with no ordering between them.
            PromptModel.getInstance(mContext).processRssPromos(promos, programId)
                    .compose(SchedulerTransformers.newThreadToMain()).subscribe(PromoSaveSuccess, rx.functions.Action1<Throwable> { t ->
                logException(mContext, t)
            })
        }
    }

    /**
     * Logs the Boolean the prefetch emits.
     */
    private object ImagePrefetchedLogger : rx.functions.Action1<Boolean> {
        override fun call(cached: Boolean?) {
            Timber.d("Image prefetched to %s", cached)
        }
    }

    private object PromptInsertErrorLogger : rx.functions.Action1<Throwable> {
        override fun call(e: Throwable?) {
            Timber.e(e)
        }
    }

    private object PromoSaveSuccess : rx.functions.Action1<Boolean> {
        override fun call(t: Boolean?) {}
    }
}
