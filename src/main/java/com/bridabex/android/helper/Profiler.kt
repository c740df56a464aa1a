/*
 * Logs the wall-clock time between matching start and end calls for each tag. Starting a tag again
 * overwrites its start time, and ending a tag that is unknown or already ended logs nothing.
 */
package com.bridabex.android.helper

import timber.log.Timber
import java.util.HashMap

object Profiler {

    private val startTimes: MutableMap<String, Long> = HashMap()

    @JvmStatic
    fun startProfiling(tag: String) {
        Timber.d("Starting profiling for $tag")
        startTimes[tag] = System.currentTimeMillis()
    }

    @JvmStatic
    fun endProfiling(tag: String) {
        val currentTime = System.currentTimeMillis()
        val startTime: Long? = startTimes[tag]
        if (startTime != null) {
            Timber.d("Profiling ended for $tag, duration (ms) ${currentTime - startTime}")
            startTimes.remove(tag)
        }
    }
}
