package com.bridabex.android.event

/**
 * autoPlay defaults to false; position is a var and can change after creation.
 */
class PlaybackStartRequest(var position: Long, val autoPlay: Boolean = false)
