package com.bridabex.android.ui.onboard

import q.o.b
import timber.log.Timber

/**
 * Passed with the podcast callback in OnboardEpisodeDisplayFragment.bindView; receives a nullable
 * throwable.
 */
internal object ErrorLogger : b<Throwable?> {
    override fun call(throwable: Throwable?) {
        Timber.e(throwable, "Error loading podcast in bindView")
    }
}
