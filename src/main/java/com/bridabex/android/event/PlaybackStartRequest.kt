package com.bridabex.android.event

/**
 * autoPlay defaults to false; position is a var and can change after creation.
 */
class PlaybackStartRequest(@JvmField var position: Long, @JvmField val autoPlay: Boolean = false)
