package com.bridabex.android.event

import com.bridabex.android.catalog.Episode
import com.bridabex.android.catalog.Hearmark

/**
 * Pairs a hearmark with an episode; both are required.
 */
class EpisodeHearmarkPair(val hearmark: Hearmark, val episode: Episode)
