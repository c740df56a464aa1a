/*
 * Wraps one read-only Long podcastId and has no other fields.
 */
package com.bridabex.android.event

class PodcastIdHolder(val podcastId: Long)
