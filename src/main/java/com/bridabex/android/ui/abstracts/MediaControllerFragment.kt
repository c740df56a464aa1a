/*
 * Keeps the most recent media metadata and playback state in companion fields that every subclass
 * instance shares. The shared callback updates these fields whenever it gets a non-null value and
 * then passes the value to the subclass hooks. onStart replays the stored values through the same
 * callback, so a newly started fragment shows the current state before any fresh callback arrives.
 * onCreate gets the LocalBroadcastManager that the receiver helpers use, so those helpers depend
 * on onCreate having run. onPause calls releaseMediaController, an empty hook that subclasses may
 * override.
 */
package com.bridabex.android.ui.abstracts

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Base fragment that receives media controller callbacks and keeps the latest
 * metadata and playback state shared between its instances.
 */
abstract class MediaControllerFragment : Fragment() {

    /**
     * These live in the companion, so a value received by one fragment is what any other fragment
     * replays when it starts.
     */
    companion object {
        var currentMetadata: MediaMetadataCompat? = null
        var currentPlaybackState: PlaybackStateCompat? = null
    }

    /**
     * Null arguments are ignored, so the stored values always hold the last non-null ones.
     */
    val mediaControllerCallback = object : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.let {
                currentPlaybackState = it
                onPlaybackStateUpdated(it)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadata?.let {
                currentMetadata = it
                onMetadataUpdated(it)
            }
        }
    }

    abstract fun onPlaybackStateUpdated(state: PlaybackStateCompat)
    abstract fun onMetadataUpdated(metadata: MediaMetadataCompat)
    open fun releaseMediaController() {}

    private var localBroadcastManager: LocalBroadcastManager? = null

    override fun onStart() {
        super.onStart()

        // Metadata is replayed before playback state, so subclasses learn the item before its
        // state.
        currentMetadata?.let { mediaControllerCallback.onMetadataChanged(it) }
        currentPlaybackState?.let { mediaControllerCallback.onPlaybackStateChanged(it) }
    }

    /**
     * Any exception from registration is swallowed, and the caller gets no signal that the
     * receiver was not registered.
     */
    fun registerBroadcastReceiver(receiver: BroadcastReceiver, intentFilter: IntentFilter) {
        try {
            localBroadcastManager!!.registerReceiver(receiver, intentFilter)
        } catch (e: Exception) {
            // ignored
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
    }


    fun unregisterBroadcastReceiver(receiver: BroadcastReceiver) {
        try {
            localBroadcastManager!!.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // ignored
        }

    }

    override fun onPause() {
        super.onPause()
        releaseMediaController()
    }
}
