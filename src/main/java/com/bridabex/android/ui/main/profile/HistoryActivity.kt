/*
 * Shows the profile's episode history in a vertical list, with a loader supplying the adapter's
 * data. The loader is started in onStart, and its cursor reaches the adapter in onLoadFinished.
 * onStop detaches the cursor from the adapter, and each metadata change restarts the loader so the
 * history is queried again. Playback state updates are passed on to the adapter so its rows can
 * show them.
 */
package com.bridabex.android.ui.main.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.ui.abstracts.activity.ObjectCursorRecyclerActivity
import com.bridabex.android.ui.adapter.objectcursors.PlaybackObjectCursorAdapter as EpisodeCursorAdapter
import com.bridabex.android.ui.adapter.objectcursors.abstracts.ObjectCursorAdapter

class HistoryActivity : ObjectCursorRecyclerActivity() {

    /**
     * Both initLoader and restartLoader use this callback with the same LOADER_ID, so they always
     * act on a single loader.
     */
    private val mHistoryLoaderCallback = object : LoaderManager.LoaderCallbacks<EpisodeCursor> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<EpisodeCursor> =
            EpisodeModel.get(applicationContext).getProfileHistoryLoader(false)

        override fun onLoadFinished(loader: Loader<EpisodeCursor>, data: EpisodeCursor) {
            adapter.setCursor(data)
        }

        override fun onLoaderReset(loader: Loader<EpisodeCursor>) = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        supportLoaderManager.initLoader(LOADER_ID, Bundle(), mHistoryLoaderCallback)
    }

    override fun onStop() {
        super.onStop()
        // On the next onStart, initLoader finds the loader still registered under LOADER_ID and
        // delivers its data again through onLoadFinished.
        adapter.setCursor(null)
    }

    override fun buildAdapter(): ObjectCursorAdapter<*> = HistoryAdapter()

    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(this)

    override val screenTitle: String
        get() = getString(R.string.activity_title_history)

    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        super.onPlaybackStateUpdated(playbackStateCompat)
        (adapter as EpisodeCursorAdapter<*>).setPlaybackState(playbackStateCompat)
    }

    override fun onMetadataUpdated(metadataCompat: MediaMetadataCompat?) {
        super.onMetadataUpdated(metadataCompat)
        // initLoader would reuse the existing loader, but restartLoader discards it and runs a new
        // query, so the history is read again after every metadata change.
        supportLoaderManager.restartLoader(LOADER_ID, null, mHistoryLoaderCallback)
    }

    companion object {

        private const val LOADER_ID = 0

        fun start(context: Context) {
            context.startActivity(Intent(context, HistoryActivity::class.java))
        }
    }
}
