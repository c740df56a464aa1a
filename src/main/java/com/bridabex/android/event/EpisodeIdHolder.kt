package com.bridabex.android.event

/**
 * Wraps one episode id as its own type.
 */
class EpisodeIdHolder(val episodeId: Long)
