/*
 * Implements EventTracker with empty methods; AnalyticsHelper installs it when the user has turned
 * analytics off. Every send and user-property call is dropped, and each params builder returns a
 * new empty Bundle.
 */
package com.bridabex.android.analytics

import android.os.Bundle
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Playlist
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.model.`object`.sync.Prompt

class NoOpEventTracker : EventTracker<String> {

    override fun sendEventWithParams(event: String, params: Bundle) {

    }

    override fun sendEvent(event: String) {

    }

    /**
     * Returns a fresh empty Bundle rather than null, so callers can still add keys to it or pass
     * it to sendEventWithParams.
     */
    override fun podcastEpisodeParams(podcast: Podcast, episode: Episode): Bundle {
        return Bundle()
    }

    override fun podcastParams(podcast: Podcast): Bundle {
        return Bundle()
    }

    override fun playlistParams(playlist: Playlist): Bundle {
        return Bundle()
    }

    override fun promptParams(prompt: Prompt): Bundle {
        return Bundle()
    }

    override fun setUserProperty(propertyKey: String, value: String) {
        // No-op
    }

    override fun setUserPropertyInt(propertyKey: String, value: Int) {
        // No-op
    }

}
