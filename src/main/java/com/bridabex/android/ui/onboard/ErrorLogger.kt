package com.bridabex.android.ui.onboard

import q.o.b
import r.a.a_2

/**
 * Passed with the podcast callback in OnboardEpisodeDisplayFragment.bindView; receives a nullable
 * throwable.
 */
internal object ErrorLogger : b<Throwable?> {
    override fun call(throwable: Throwable?) {
        a_2.c(throwable, "Error loading podcast in bindView")
    }
}
