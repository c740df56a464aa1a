package com.bridabex.android.event

/**
 * repeat and shuffle are independent flags.
 */
class PlaybackModes(val repeat: Boolean, val shuffle: Boolean)
