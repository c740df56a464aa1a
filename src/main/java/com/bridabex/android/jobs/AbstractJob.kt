/*
 * Wraps a job's run in a template where subclasses supply the work and both outcome hooks, and any
 * thrown Exception turns the run into a reschedule.
 */
package com.bridabex.android.jobs

import com.evernote.android.job.Job

abstract class AbstractJob : Job() {

    override fun onRunJob(params: Job.Params): Job.Result =
            try {
                runJob()
                onJobSucceeded()
                Job.Result.SUCCESS
            } catch (e: Exception) {
                onJobFailed(e)
                Job.Result.RESCHEDULE
            }

    abstract fun runJob()
    abstract fun onJobSucceeded()
    abstract fun onJobFailed(cause: Throwable)
}
