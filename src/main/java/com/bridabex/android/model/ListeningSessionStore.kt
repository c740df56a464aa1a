/*
 * Persists the latest ListeningSession as a serialized string under one preferences key and reads
 * it back. Each save replaces any earlier session.
 */
package com.bridabex.android.model

import android.content.Context
import com.bridabex.android.analytics.ListeningSession
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast

class ListeningSessionStore private constructor(private val context: Context) {

    companion object {
        @JvmStatic
        fun create(context: Context): ListeningSessionStore {
            val applicationContext = context.applicationContext
            return ListeningSessionStore(applicationContext)
        }

        @JvmStatic
        fun matches(listeningSession: ListeningSession, podcast: Podcast, episode: Episode): Boolean {
            // True only when all four fields match: program id, episode guid, show title and
            // episode title.
            return listeningSession.podcastProgramId == podcast.programId && listeningSession.episodeGuid == episode.guid && listeningSession.showTitle == podcast.title && listeningSession.episodeTitle == episode.title
        }
    }

    val lastListeningSession: ListeningSession?
        get() {
            // Returns null when nothing was ever saved. Otherwise it returns whatever
            // ListeningSession.deserialize gives for the stored string.
            val sessionJson = AppPrefHelper.getPreferences(context).getString("listening_session", null) ?: return null
            return ListeningSession.deserialize(sessionJson)
        }

    fun saveListeningSession(listeningSession: ListeningSession) {
        // apply writes to disk in the background, so this returns before the value is persisted,
        // though later reads in this process already see it.
        AppPrefHelper.getPreferences(context).edit().putString("listening_session", ListeningSession.serialize(listeningSession)).apply()
    }
}
