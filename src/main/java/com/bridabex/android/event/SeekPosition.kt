package com.bridabex.android.event

/**
 * The id of an episode to share.
 */
class SeekPosition(@JvmField val episodeId: Long)
