/*
 * Pairs a non-null Hearmark with a non-null Episode, both read-only.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Hearmark

class EpisodeHearmarkPair(val hearmark: Hearmark, val episode: Episode)
