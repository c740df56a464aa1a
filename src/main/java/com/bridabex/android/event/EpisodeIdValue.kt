package com.bridabex.android.event

/**
 * Same shape as EpisodeIdHolder, but a distinct type.
 */
class EpisodeIdValue(val episodeId: Long)
