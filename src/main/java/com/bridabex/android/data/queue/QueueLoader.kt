/*
 * Loads the playback queue as a list of episodes plus the current index on a background thread for
 * an AndroidX loader. The last result is cached in mDataPair, so starting again hands it back
 * without reloading, and a reset clears it.
 */
package com.bridabex.android.data.queue

import android.content.Context
import androidx.core.util.Pair
import androidx.loader.content.AsyncTaskLoader
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.playback.queue.QueueManager as QueueService

class QueueLoader(context: Context) : AsyncTaskLoader<Pair<List<Episode>, Int>>(context) {
    private var mDataPair: Pair<List<Episode>, Int>? = null

    override fun deliverResult(data: Pair<List<Episode>, Int>?) {
        // Results that finish after a reset are discarded.
        if (isReset) return
        // Cached even while stopped, so onStartLoading can hand it out later.
        mDataPair = data
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onReset() {
        onStopLoading()
        if (mDataPair != null) {
            mDataPair = null
        }
    }

    override fun onStartLoading() {
        if (mDataPair != null) {
            deliverResult(mDataPair)
        } else {
            forceLoad()
        }
    }

    public override fun loadInBackground(): Pair<List<Episode>, Int>? {
        val queueService =
            QueueService.getInstance(context)
        val queueEpisodeIds = queueService.episodeIds
        if (queueEpisodeIds == null || queueEpisodeIds.isEmpty()) {
            // A missing or empty queue gives an empty list with index -1.
            return Pair(java.util.ArrayList(0), -1)
        }
        val episodeModel =
            EpisodeModel.Companion[context]
        // toBlocking is okay, we're not on the UI thread
        var episodes = episodeModel
            .getEpisodesFromIds(queueEpisodeIds)
            .toBlocking()
            .firstOrDefault(java.util.ArrayList(0))
        var currentIndex = QueueService.getInstance(context)
            .currentIndex
        // Clamps the stored index to the last episode, e.g. 5 with 3 episodes becomes 2; with no
        // episodes found it becomes -1.
        currentIndex = if (currentIndex >= episodes!!.size) episodes!!.size - 1 else currentIndex
        return Pair(episodes, currentIndex)
    }

    companion object {
        /**
         * The id comes from the hashCode of this class's Class object.
         */
        val loaderId = QueueLoader::class.java.hashCode()
    }
}
