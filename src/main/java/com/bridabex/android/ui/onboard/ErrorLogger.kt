/*
 * Reports failures from the podcast load in OnboardEpisodeDisplayFragment.bindView as Timber
 * warnings, with the throwable attached.
 */
package com.bridabex.android.ui.onboard

import rx.functions.Action1
import timber.log.Timber

internal object ErrorLogger : Action1<Throwable?> {
    override fun call(throwable: Throwable?) {
        Timber.w(throwable, "Error loading podcast in bindView")
    }
}
