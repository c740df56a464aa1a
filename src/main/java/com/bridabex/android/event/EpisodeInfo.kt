package com.bridabex.android.event

import android.net.Uri

/**
 * Pairs an episode Uri with a podcast title.
 */
class EpisodeInfo(val episodeUri: Uri, val podcastTitle: String)
