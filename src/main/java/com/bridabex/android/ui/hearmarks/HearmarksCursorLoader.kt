package com.bridabex.android.ui.hearmarks

import android.content.Context
import android.database.Cursor
import androidx.loader.content.AsyncTaskLoader
import com.bridabex.android.model.HearmarksModel

class HearmarksCursorLoader(context: Context) : AsyncTaskLoader<Cursor>(context) {

    private var cachedCursor : Cursor? = null

    /**
     * Keeps the last delivered cursor so onStartLoading can hand it back without a new query.
     */
    override fun deliverResult(data: Cursor?) {
        super.deliverResult(data)
        cachedCursor = data!!
    }

    // Delivers the cached cursor if there is one, otherwise starts a load
    override fun onStartLoading() {
        // A load is forced only when nothing is cached yet.
        cachedCursor?.let {
            deliverResult(it)
        }?: forceLoad()
    }

    // A cancelled load's cursor is never delivered, so it is closed here.
    override fun onCanceled(data: Cursor?) {
        data?.close()
    }

    override fun loadInBackground(): Cursor {
        lateinit var allEpisodes: Cursor
        try {
            // Blocks this background thread until the first emission.
            allEpisodes = HearmarksModel.get(context).allEpisodesWithHearmarks().toBlocking().first()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return allEpisodes
    }
}
