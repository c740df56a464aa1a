package com.bridabex.android.ui.adapter

import android.support.v4.media.session.PlaybackStateCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Marker interface for adapters that show the now-playing episode.
 */
interface Marker {
    var nowPlayingId: Long
    var playbackState: PlaybackStateCompat?
    val nowPlayingPosition: Int get() = RecyclerView.NO_POSITION
    fun updatePlaybackState(playbackState: PlaybackStateCompat?)
    fun findNowPlayingPosition()
}
