package com.bridabex.android.helper

import r.a.a_2
import java.util.HashMap

object Profiler {

    /**
     * Holds one start time per tag, so starting a tag again replaces its earlier start.
     */
    private val startTimes: MutableMap<String, Long> = HashMap()

    @JvmStatic
    fun startProfiling(tag: String) {
        a_2.a("Starting profiling for $tag")
        startTimes[tag] = System.currentTimeMillis()
    }

    @JvmStatic
    fun endProfiling(tag: String) {
        val currentTime = System.currentTimeMillis()
        val startTime: Long? = startTimes[tag]
        // An end without a matching start logs nothing. Removing the tag makes a second end silent
        // too.
        if (startTime != null) {
            a_2.a("Profiling ended for $tag, duration (ms) ${currentTime - startTime}")
            startTimes.remove(tag)
        }
    }
}
