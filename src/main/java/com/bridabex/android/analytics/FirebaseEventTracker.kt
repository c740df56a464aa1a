/*
 * Sends the app's analytics events to Firebase Analytics and builds the Bundles of parameters that
 * go with them. Each event name passes through getEventType, which returns it unchanged. It is
 * then logged to Firebase and echoed through logMessage, with its params when there are any. The
 * param builders turn podcasts, episodes, playlists and prompts into string keys, and
 * podcastEpisodeParams extends the bundle from podcastParams.
 */
package com.bridabex.android.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.bridabex.android.helper.hashGuid
import com.bridabex.android.helper.logMessage
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.model.`object`.Playlist as UserPlaylist
import com.bridabex.android.model.`object`.sync.Prompt

class FirebaseEventTracker(private val mContext: Context) : EventTracker<String> {

    /**
     * The instance is fetched once per tracker, from the context given at construction.
     */
    private val mAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(mContext)


    /*
    Event handling
     */
    override fun sendEvent(event: String) {
        val eventType = getEventType(event)

        // Passing null params logs the event with no parameters attached.
        mAnalytics.logEvent(eventType, null)

        logMessage(mContext, event)
    }

    override fun sendEventWithParams(event: String, params: Bundle) {
        val eventType = getEventType(event)

        mAnalytics.logEvent(eventType, params)

        logMessage(mContext, "$event - $params")
    }


    /**
     * Parameters describing the podcast.
     */
    override fun podcastParams(podcast: Podcast): Bundle {
        val b = Bundle()
        b.putString("title", podcast.title)
        b.putString("group_id", podcast.programId)
        return b
    }

    /**
     * The params from [podcastParams] for the podcast, plus the episode's hashed guid.
     */
    override fun podcastEpisodeParams(podcast: Podcast, episode: Episode): Bundle {
        // Reusing podcastParams means the episode bundle also carries title and group_id; item_id
        // is filled from episode.itemId.
        val b = podcastParams(podcast)
        b.putString("item_id", episode.itemId)
        return b
    }

    /**
     * Parameters describing the playlist.
     */
    override fun playlistParams(playlist: UserPlaylist): Bundle {
        val b = Bundle()
        b.putString("title", playlist.title)
        b.putString("group_id", playlist.groupId)
        return b
    }

    /**
     * Parameters describing the prompt and up to three of its actions.
     */
    override fun promptParams(prompt: Prompt): Bundle {
        // Prompt type codes
        var promptTypeLabel: String? = null
        // Any type not listed, such as 5, leaves the label null, so item_id is stored as null.
        when (prompt.type) {
            1 -> promptTypeLabel = "follow"
            2 -> promptTypeLabel = "promotion"
            3 -> promptTypeLabel = "enable_sync"
            4 -> promptTypeLabel = "enable_analytics"
            6 -> promptTypeLabel = "explore_update"
        }

        val b = Bundle()
        b.putString("item_id", promptTypeLabel)
        b.putString("group_id", prompt.groupId)
        b.putString("title", prompt.title)
        b.putString("message", truncate(prompt.message))
        b.putString("default_action", prompt.defaultAction)
        // Type 6 files the server id under explore_id instead of promo_id, so only one of the two
        // keys is ever set.
        if (prompt.type == 6) {
            b.putString("explore_id", prompt.serverId)
        } else {
            b.putString("promo_id", prompt.serverId)
        }
        val actions = prompt.actions
        if (actions != null) {
            val ids = arrayOf("action_1_label", "action_2_label", "action_3_label")
            val urls = arrayOf("action_1_href", "action_2_href", "action_3_href")
            val dispositions = arrayOf("action_1_disposition", "action_2_disposition", "action_3_disposition")
            var i = 0
            // Actions past the third have no key of their own
            while (i < actions.size) {
                val action = actions.get(i)
                // For the fourth and later actions, getOrNull returns a null key, so those actions
                // all share one null key and the last one written wins.
                b.putString(ids.getOrNull(i), action.label)
                var href: String? = action.href
                if (action.href != null) {
                    // Stripping the site prefix before truncating means the 100-character limit is
                    // spent on the remaining path.
                    href = action.href!!.replace("https://play.listenhub.example/", "").replace("https://www.listenhub.example/", "")
                    href = truncate(href)
                }
                b.putString(urls.getOrNull(i), href)
                b.putString(dispositions.getOrNull(i), action.disposition)
                ++i
            }
        }
        return b
    }

    override fun setUserProperty(propertyKey: String, value: String) {
        mAnalytics.setUserProperty(propertyKey, value)
    }

    override fun setUserPropertyInt(propertyKey: String, value: Int) {
        // The int is stored as its decimal string, so 42 becomes "42".
        setUserProperty(propertyKey, Integer.toString(value))
    }

    fun getEventType(event: String): String {
        return event
    }

    companion object {

        fun setAnalyticsEnabled(context: Context, enabled: Boolean) {
            // This lives in the companion, so it can be called with any context before a tracker
            // exists.
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled)
        }

        private fun truncate(str: String?): String? {
            if (str == null) return null
            // A string of 100 or more characters keeps only its first 100, so a 150-character
            // message becomes 100 characters and a 99-character one is unchanged.
            return if (str.length >= 100) str.substring(0, 100) else str
        }
    }
}
