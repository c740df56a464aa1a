/*
 * Defines the transport and queue commands that the session callback hands to its implementer,
 * which performs each playback action.
 */
package com.bridabex.android.playback.session

import android.net.Uri

/**
 * Receives the transport commands that MediaSessionCallback forwards (PlaybackService).
 */
interface SessionMetadataListener {
    fun play()
    fun pause()
    fun stop()
    fun togglePlayback()
    fun skipToNext()
    fun skipToPrevious()
    fun skipToQueueItem(id: Long)
    fun rewind()
    fun fastForward()
    fun seekTo(pos: Long)
    /**
     * pauseAfterPrepare defaults to false, so Kotlin callers may leave it out.
     */
    fun playFromUri(uri: Uri, startPosition: Long, coldResume: Boolean, pauseAfterPrepare: Boolean = false)
    fun addHearmark(fromAppUi: Boolean)
    fun startVoiceSearch()
    fun enqueue(uri: Uri, position: Int)
    fun requeue(uri: Uri, position: Int)
    fun dequeue(episodeId: Long)
    fun reorderQueue(episodeIds: LongArray)
    fun markPlayed(uri: Uri)
    fun playStation(stationId: Long)
    fun bingePodcast(podcastId: Long)
    fun playQueue()
    fun setSkipSilence(skipSilence: Boolean)
    fun setPlaybackSpeed(speed: Float)
    fun startSleepTimer(sleepTime: Long, endOfEpisode: Boolean)
}

/**
 * A second name for the same interface type; the two names are interchangeable.
 */
typealias TransportControlReceiver = SessionMetadataListener
