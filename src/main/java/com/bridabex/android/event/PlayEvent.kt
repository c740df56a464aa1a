package com.bridabex.android.event

/**
 * Asks to play an episode: by id, or by guid within a podcast when guid is set. A null id
 * resumes what is loaded.
 */
class PlayEvent(@JvmField val episodeId: Long?, @JvmField val guid: String?, @JvmField val podcastId: Long?)
