package com.bridabex.android.event

/**
 * Wraps an episode id.
 */
class EpisodeIdValue(val episodeId: Long)
