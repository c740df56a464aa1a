/*
 * Extends ObjectCursorAdapter so the current EpisodeCursor carries the latest playback state. The
 * state is kept in a field, so it can be applied to each cursor handed over through cursorUpdated.
 * setPlaybackState puts a new state on the current cursor and redraws the whole list. If there is
 * no cursor yet, the state is only stored.
 */
package com.bridabex.android.ui.adapter.objectcursors

import android.support.v4.media.session.PlaybackStateCompat
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.ui.adapter.objectcursors.abstracts.ObjectCursorAdapter

abstract class PlaybackObjectCursorAdapter<VH : ObjectCursorAdapter.ViewHolder>
constructor(viewHolderClass: Class<out VH>, viewId: Int, viewMap: Map<Int, Int>?)
    : ObjectCursorAdapter<VH>(viewHolderClass, viewId, viewMap) {

    private var playbackState: PlaybackStateCompat? = null
    private var playbackCursor: EpisodeCursor? = null

    constructor(viewHolderClass: Class<out VH>) : this(viewHolderClass, -1, null)

    public override fun cursorUpdated(cursor: ObjectCursor?) {
        // The cast throws if a non-null cursor is not an EpisodeCursor.
        playbackCursor = cursor as EpisodeCursor?
        playbackCursor?.playbackState = playbackState
    }

    protected fun getCurrentItemId(): EpisodeCursor? = playbackCursor

    fun setPlaybackState(playbackState: PlaybackStateCompat) {
        this.playbackState = playbackState
        playbackCursor?.let {
            it.playbackState = playbackState
            notifyDataSetChanged()
        }
    }
}
