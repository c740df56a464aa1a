package com.bridabex.android.event

/**
 * The id of an episode to play. autoPlay defaults to false; episodeId is a var and can change after creation.
 */
class PlaybackStartRequest(@JvmField var episodeId: Long, @JvmField val autoPlay: Boolean = false)
