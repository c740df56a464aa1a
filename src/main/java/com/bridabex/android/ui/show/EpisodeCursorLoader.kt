package com.bridabex.android.ui.show

import android.content.Context
import android.database.Cursor
import androidx.loader.content.AsyncTaskLoader
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.model.EpisodeModel

/**
 * Loads the episodes of a show into a cursor, falling back to a second query
 * when the first one returns no rows.
 */
class EpisodeCursorLoader(context: Context, private val podcastId: Long) : AsyncTaskLoader<Cursor>(context) {
    private val database: EpisodeModel = EpisodeModel.getInstance(context)

    /**
     * Set once a result has been handed on. While it is false, the next start forces a load.
     */
    private var resultDelivered = false

    override fun deliverResult(episodes: Cursor?) {
        if (isReset) {
            episodes?.close()
            return
        }

        // Only a started loader passes the result on.
        if (isStarted) {
            super.deliverResult(episodes)
        }

        resultDelivered = true
    }

    override fun onReset() {
        super.onReset()

        // Cancels any running load and clears the flag, so the next start loads anew.
        onStopLoading()
        resultDelivered = false
    }

    override fun onStartLoading() {
        // Reloads on the first start or after a content change. Otherwise the existing result is
        // kept.
        if (takeContentChanged() || !resultDelivered) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad()
    }

    override fun onCanceled(cursor: Cursor?) {
        // A cancelled load counts as undelivered, so the next start reloads.
        cursor?.close()
        resultDelivered = false
    }

    override fun loadInBackground(): Cursor {
        // Blocks the background thread until the query emits its first cursor.
        var episodeCursor = database.getAllEpisodesForShow(podcastId).toBlocking().first()!!
        if (episodeCursor.count == 0) { // nothing found, query all episodes of the show instead
            // The empty cursor is closed before it is replaced, so it does not leak.
            ResourceCloser.closeResource(episodeCursor)
            episodeCursor = database.getAllEpisodesForShowUnfiltered(podcastId).toBlocking().first()
        }
        return episodeCursor
    }
}
