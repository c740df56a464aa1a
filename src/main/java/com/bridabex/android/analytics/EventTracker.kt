/*
 * Defines the tracker contract that AnalyticsHelper calls: sending events with or without a
 * Bundle, building parameter Bundles for podcasts, episodes, playlists and prompts, and setting
 * string or int user properties.
 */
package com.bridabex.android.analytics

import android.os.Bundle
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Playlist
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.model.`object`.sync.Prompt

/**
 * T is declared contravariant, but no member here uses it.
 */
interface EventTracker<in T> {

    fun sendEventWithParams(event: String, params: Bundle)

    fun sendEvent(event: String)

    fun podcastEpisodeParams(podcast: Podcast, episode: Episode): Bundle

    fun podcastParams(podcast: Podcast): Bundle

    fun playlistParams(playlist: Playlist): Bundle

    fun promptParams(prompt: Prompt): Bundle

    fun setUserProperty(propertyKey: String, value: String)

    fun setUserPropertyInt(propertyKey: String, value: Int)
}
