/*
 * Pairs a non-null episode Uri with a podcast title in JVM fields.
 */
package com.bridabex.android.event

import android.net.Uri

class EpisodeInfo(@JvmField val episodeUri: Uri, @JvmField val podcastTitle: String)
