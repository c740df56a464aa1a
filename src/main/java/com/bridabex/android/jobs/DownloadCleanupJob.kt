/*
 * Runs a set of download housekeeping tasks as a background job and reports each run's outcome to
 * the exception logger. runJob starts four independent subscriptions on one DownloadModel, and the
 * first starts only when the user setting for deleting heard episodes is on. Each subscription
 * logs its own result or error, so an error delivered through a stream does not reach the catch in
 * AbstractJob. The companion holds the tag that ties the creator, the two scheduling methods and
 * the job together, and both scheduling methods replace any pending request under that tag.
 */
package com.bridabex.android.jobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobRequest
import com.bridabex.android.R
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.logException
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.util.SchedulerTransformers
import rx.Observable
import rx.Subscriber
import timber.log.Timber
import java.util.concurrent.TimeUnit

class DownloadCleanupJob : AbstractJob() {
    override fun runJob() {
        val dm = DownloadModel.getInstance(context)
        // cleanup heard episodes
        if (UserPrefHelper.getInstance(context).getBooleanPrefWithDefaultRes(R.string.key_auto_delete_heard_episodes, R.string.setting_default_auto_delete_heard_episodes)) {
            // This runs only when the preference is true; when the preference is unset, its
            // default comes from a resource.
            dm.downloadNewEpisodesEnabled()
            .subscribe(
                    { size -> Timber.d("Cleanup result: " + size) },
                    { e -> Timber.e(e, "Error cleaning up downloads") }
            )
        } else {
            Timber.d("Auto heard episode cleanup is disabled globally")
        }
        // cleanup anyhow orphaned downloads
        dm.countDownloadedFiles()
                .subscribe(
                        {count -> Timber.d("Number of orphaned downloads cleaned up " + count) },
                        {e -> Timber.e(e, "Error cleaning up orphaned downloads") }
                )
        // cleanup download statuses
        dm.cleanupDownloads()
        .subscribe(
                { count -> Timber.d("Number of download status fixed " + count) },
                { e -> Timber.e(e, "Error cleaning up download statuses") })

        // cleanup existing failed downloads
        dm.cleanupFailedDownloads()
        .subscribe(
                { count -> Timber.d("Number of failed downloads cleaned " + count) },
                { e -> Timber.e(e, "Error cleaning up failed downloads") }
        )
    }

    override fun onJobSucceeded() {
        Timber.d("Download cleanup job finished successfully")
        // Success is reported through the same logger as failure by wrapping it in a private
        // exception type that carries no cause.
        logException(context, DownloadCleanupSuccessException())
    }

    override fun onJobFailed(cause: Throwable) {
        Timber.d("Download cleanup job failed: " + cause.toString())
        logException(context, DownloadCleanupFailureException(cause))
    }

    companion object {
        private var jobTag = "job_download_cleanup"

        private class DownloadCleanupSuccessException : Exception()
        private class DownloadCleanupFailureException(cause: Throwable) : Exception(cause)

        class DownloadCleanupCreator : JobCreator {
            /**
             * Any other tag gets null, so the job manager can ask other registered creators.
             */
            override fun create(tag: String): Job? = if (tag == getJobTag()) DownloadCleanupJob() else null
        }

        fun getJobTag() = jobTag

        /**
         * Requests a single run about one second from now. The request is built inside
         * Observable.create, so nothing is scheduled until the subscribe call below.
         */
        fun schedule() {
            Observable.create { subscriber: Subscriber<in Boolean> ->

                var result = true
                try {
                    JobRequest.Builder(getJobTag())
                            .setExact(1000) //should only schedule in one second from now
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

        @JvmStatic
        fun scheduleCleanup() {
            Observable.create { subscriber: Subscriber<in Boolean> ->

                var result = true
                try {
                    // The run may start anywhere from one second to 3,600,000 ms (one hour) after
                    // scheduling. With linear backoff, each retry waits 30,000 ms times the
                    // attempt count. Because requirements are enforced, the job only runs when its
                    // constraints hold, and charging is not one of them.
                    JobRequest.Builder(getJobTag())
                            .setExecutionWindow(1000, TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS))
                            .setBackoffCriteria(30000, JobRequest.BackoffPolicy.LINEAR)
                            .setRequiresCharging(false)
                            .setRequirementsEnforced(true)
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
