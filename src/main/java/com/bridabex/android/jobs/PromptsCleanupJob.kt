/*
 * Runs the app's prompts cleanup as a background job through the content provider, stores a clean
 * time on success, and logs a marker exception on both success and failure. schedule builds a
 * charging-only request with a 1 s to 6 h window inside an Observable and hands it to the job
 * library. Creator maps the tag back to a new job instance when the library asks for one.
 */
package com.bridabex.android.jobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobRequest
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.logException
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.util.SchedulerTransformers
import rx.Observable
import java.util.concurrent.TimeUnit

class PromptsCleanupJob : AbstractJob() {

    override fun runJob() {
        // A null Bundle from the provider call is turned into an exception, so the run counts as
        // failed instead of passing silently.
        if (context.contentResolver.call(DatabaseContract.CONTENT_URI, "promptsCleanupJobImpl", null, null) == null) {
            throw IllegalStateException("${this.javaClass} failed to run")
        }
    }

    override fun onJobSucceeded() {
        AppPrefHelper.getInstance(context).setLastFeedCleanTime()
        logException(context, PromptsCleanupSuccessException())
    }

    override fun onJobFailed(e: Throwable) {
        logException(context, PromptsCleanupFailureException(e))
    }

    companion object {
        val TAG = "job_prompts_cleanup"

        fun schedule() {
            Observable.create<Boolean> { subscriber ->
                var jobScheduledSuccessfully = true
                try {
                    val builder = JobRequest.Builder(TAG)
                    // The window runs from 1,000 ms to 6 × 3,600,000 = 21,600,000 ms after
                    // scheduling.
                    builder.setExecutionWindow(1000L, TimeUnit.MILLISECONDS.convert(6L, TimeUnit.HOURS))
                    // Retries start from a 30,000 ms base that grows linearly with each failed
                    // attempt.
                    builder.setBackoffCriteria(30000L, JobRequest.BackoffPolicy.LINEAR)
                    builder.setRequiresCharging(true)
                    builder.setRequirementsEnforced(true)
                    builder.setUpdateCurrent(true)
                    builder.build().schedule()
                } catch (e: Exception) {
                    // The error goes to the subscribe error lambda, which logs it; the Boolean
                    // emitted from finally goes to an empty handler.
                    subscriber.onError(e)
                    jobScheduledSuccessfully = false
                } finally {
                    subscriber.onNext(jobScheduledSuccessfully)
                    subscriber.onCompleted()
                }
            }.compose(SchedulerTransformers.newThreadToMain()).subscribe({ }, { errorHandler -> errorHandler.logExceptionToApp() })
        }

        class Creator : JobCreator {
            override fun create(tag: String): Job? {
                // Any other tag gets null, so no job is built for it.
                return if (tag == PromptsCleanupJob.TAG) PromptsCleanupJob() else null
            }
        }

        private class PromptsCleanupFailureException(cause: Throwable) : Exception(cause)
        private class PromptsCleanupSuccessException() : Exception()
    }
}
