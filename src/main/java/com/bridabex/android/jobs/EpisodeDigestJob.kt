/*
 * Shows a daily notification about new episodes and keeps itself rescheduled for the hour the user
 * picked. scheduleJob maps the notification style to an hour and requests a three-minute window
 * starting at the next occurrence of that hour. Each successful run calls scheduleJob again with
 * the current style, so the chain continues until cancelJob runs or the style maps to no hour.
 * runJob loads episodes using the later of two stored timestamps, records all their IDs and
 * notifies about at most three of them.
 */
package com.bridabex.android.jobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.NotificationHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.util.SchedulerTransformers
import rx.Observable
import rx.Subscriber
import timber.log.Timber
import java.util.Calendar
import java.util.concurrent.TimeUnit

class EpisodeDigestJob : AbstractJob() {
    override fun runJob() {
        Timber.d("Doing the job")
        val prefHelper = AppPrefHelper.getInstance(context)
        val highestTimestamp = Math.max(prefHelper.inboxLastOpened, prefHelper.lastCheckedNewEps)
        val digestType = UserPrefHelper.getInstance(context).notificationStyle
        EpisodeModel.get(context)
        .getEpisodesForNotification(highestTimestamp)
        .compose(SchedulerTransformers.newThreadToMain())
        .subscribe({ episodes ->
            val episodesShown = if (episodes.size > 3) episodes.subList(0, 3) else episodes
            prefHelper.digestIds = EpisodeModel.getEpisodeIds(episodes)
            if (UserPrefHelper.getInstance(context).showNewEpisodeUpdates()) {
                NotificationHelper.showNewEpisodeNotification(context, episodesShown, digestType)
            }
        }, { t -> logExceptionToApp(t) })
    }

    override fun onJobSucceeded() {
        Timber.d("Success! Rescheduling digest job")
        val digestType = UserPrefHelper.getInstance(context).notificationStyle
        scheduleJob(digestType)
    }

    override fun onJobFailed(cause: Throwable) {
        Timber.e(cause, "Error in EpisodeDigestJob")
    }

    companion object {
        private val jobTag = "episode_digest"

        fun getJobTag() = jobTag

        class EpisodeDigestCreator : JobCreator {
            /**
             * Builds an EpisodeDigestJob for every tag it is asked about, without comparing it to
             * the job tag.
             */
            override fun create(tag: String): Job = EpisodeDigestJob()
        }

        fun cancelJob() {
            // cancelAllForTag returns how many requests were cancelled, and that count is logged.
            val cancelled = JobManager.instance().cancelAllForTag(getJobTag())
            Timber.d("Cancelled " + cancelled + " job")
        }

        fun scheduleJob(digestType: Int) {
            // the digest type selects the hour of day for the notification
            val hour: Int
            // Styles 1, 2 and 3 map to 9:00, 17:00 and 21:00. Any other value returns without
            // scheduling, which also ends the rescheduling chain.
            when (digestType) {
                1 -> hour = 9
                2 -> hour = 17
                3 -> hour = 21
                else -> return
            }

            val currentTime = Calendar.getInstance().timeInMillis
            // This five-field set keeps the current seconds and milliseconds. At 08:30:15 with
            // style 1, the trigger is 09:00:15 and timeToExpected is 1,800,000 ms.
            val expectedTrigger = Calendar.getInstance().apply {
                set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), hour, 0)
            }
            var timeToExpected = expectedTrigger.timeInMillis - currentTime
            // At 22:00 with style 3, the difference is negative, so one day is added and the delay
            // becomes 82,800,000 ms (23 hours).
            if (timeToExpected < 0) {
                // the hour has already passed today, so schedule for tomorrow
                expectedTrigger.add(Calendar.DAY_OF_YEAR, 1)
                timeToExpected = expectedTrigger.timeInMillis - currentTime
            }
            Timber.d("Scheduling digest notification for " + timeToExpected)
            Observable.create { subscriber: Subscriber<in Boolean> ->

                var result = true
                try {
                    JobRequest.Builder(getJobTag())
                            .setExecutionWindow(timeToExpected, timeToExpected + TimeUnit.MILLISECONDS.convert(3, TimeUnit.MINUTES))
                            .setUpdateCurrent(true)
                            .build()
                            .schedule()
                } catch (t: Exception) {
                    subscriber.onError(t)
                    result = false
                } finally {
                    subscriber.onNext(result)
                    subscriber.onCompleted()
                }
            }.compose(SchedulerTransformers.newThreadToMain())
                    .subscribe( { _ ->}, {t -> logExceptionToApp(t)})
        }
    }

}
