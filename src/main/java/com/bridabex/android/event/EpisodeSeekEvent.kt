/*
 * A data class around seekToMs, so instances with equal values compare equal.
 */
package com.bridabex.android.event

data class EpisodeSeekEvent(val seekToMs: Int)
