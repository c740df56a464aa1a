/*
 * Handles the broadcast intents sent by the app's notification actions. onReceive switches on the
 * action string and defines nothing for unknown actions; the extras and action constants in the
 * companion object must match those used when the intents are built. Most branches finish at once:
 * they update preferences, cancel notifications by id, schedule a snooze or start PlaybackService.
 * The snoozed-episode branch loads the episode on a new thread and shows the notification on the
 * main thread through the two Action1 helpers.
 */
package com.bridabex.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.NotificationHelper
import com.bridabex.android.helper.snoozeEpisode
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.initCrashReporting
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.playback.PlaybackService
import com.bridabex.android.util.SchedulerTransformers
import rx.functions.Action1
import timber.log.Timber

class NotificationIntentReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("Received intent %s", intent.toString())
        // Intents without an action are ignored.
        if (intent.action == null) return
        val action = intent.action
        when (action) {
            // Records the dismissal time as the last check for new episodes.
            dismissEpisodeAction ->
                AppPrefHelper.getInstance(context).lastCheckedNewEps = System.currentTimeMillis()
            dismissDownloadAction ->
                AppPrefHelper.getInstance(context).clearDownloadedEpisodesIds()
            notifyAutoPlayAction ->
                NotificationManagerCompat.from(context).cancel(10000)
            doNothingAction -> {
                NotificationManagerCompat.from(context).cancel(10000)
                NotificationManagerCompat.from(context).cancel(13000)
            }
            notifySnoozedAction -> {
                // A missing extra defaults to -1, so only ids of 0 or more trigger a lookup.
                val episodeId = intent.getLongExtra(episodeIdExtra, -1L)
                if (episodeId > -1) {
                    EpisodeModel.getInstance(context).getEpisode(episodeId)
                            .compose(SchedulerTransformers.newThreadToMain())
                            .subscribe(EpisodeNotificationAction(context), ErrorLogAction)
                }
            }
            snoozeEpisodeAction -> {
                NotificationManagerCompat.from(context).cancel(12000)
                // Both extras must be present and non-negative; a snooze of 0 minutes is allowed.
                // Minutes become milliseconds, so 15 becomes 15 * 60 * 1000 = 900000.
                val episodeId = intent.getLongExtra(episodeIdExtra, -1)
                val snoozeTime = intent.getIntExtra(snoozeTimeExtra, -1)
                if (episodeId > -1 && snoozeTime > -1) {
                    snoozeEpisode(context, episodeId, (snoozeTime * 60 * 1000).toLong())
                }
            }
            enableAnalyticsAndPlayAction -> {
                NotificationManagerCompat.from(context).cancel(13000)
                // The analytics preference is set before the event tracker and crash reporting are
                // reinitialised, and playback starts only afterwards. The episode URI comes from
                // the intent's data and may be null.
                UserPrefHelper.getInstance(context).setBooleanPref(R.string.key_enabled_analytics, true)
                AnalyticsHelper.reinitEventTracker(context)
                initCrashReporting(context)

                val episodeUri = intent.data
                context.startService(Intent(context, PlaybackService::class.java).also {
                    it.action = "com.bridabex.android.intent.PLAY_EPISODE"
                    it.putExtra("EpisodeUri", episodeUri)
                })
            }
            // Same steps as the play branch, except the service action queues the episode instead
            // of playing it.
            enableAnalyticsAndQueueAction -> {
                NotificationManagerCompat.from(context).cancel(13000)
                UserPrefHelper.getInstance(context).setBooleanPref(R.string.key_enabled_analytics, true)
                AnalyticsHelper.reinitEventTracker(context)
                initCrashReporting(context)

                val episodeUri = intent.data
                context.startService(Intent(context, PlaybackService::class.java).also {
                    it.action = "com.bridabex.android.intent.QUEUE_EPISODE"
                    it.putExtra("EpisodeUri", episodeUri)
                })
            }
        }
    }

    /**
     * A null episode returns early, so no notification is shown.
     */
    private class EpisodeNotificationAction(private val context: Context) : Action1<Episode?> {
        override fun call(episode: Episode?) {
            NotificationHelper.showSnoozedEpisodeNotification(context, episode ?: return)
        }
    }

    /**
     * A failed episode lookup is only logged.
     */
    private object ErrorLogAction : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable, "Error notifying for snoozed episode")
        }
    }

    companion object {
        const val episodeIdExtra = "episode_id"
        const val snoozeTimeExtra = "snooze_time_min"

        const val dismissDownloadAction = "com.bridabex.android.intent.DISMISS_NEW_DOWNLOAD_NOTIFICATION"
        const val dismissEpisodeAction = "com.bridabex.android.intent.DISMISS_NEW_EPISODE_NOTIFICATION"
        const val notifyAutoPlayAction = "com.bridabex.android.intent.NOTIFY_AUTO_PLAY"
        const val doNothingAction = "com.bridabex.android.intent.DO_NOTHING"
        const val notifySnoozedAction = "com.bridabex.android.intent.NOTIFY_SNOOZED_EPISODE"
        const val snoozeEpisodeAction = "com.bridabex.android.intent.SNOOZE_EPISODE"
        const val enableAnalyticsAndPlayAction = "com.bridabex.android.intent.ENABLE_ANALYTICS_AND_PLAY"
        const val enableAnalyticsAndQueueAction = "com.bridabex.android.intent.ENABLE_ANALYTICS_AND_QUEUE"
    }
}
