package com.bridabex.android.ui.show

import com.bridabex.android.helper.logExceptionToApp
import rx.functions.Action1

internal object CrashReportErrorHandler : Action1<Throwable> {
    /**
     * Uses logExceptionToApp instead of Timber, unlike the other handlers here.
     */
    override fun call(throwable: Throwable) {
        throwable.logExceptionToApp()
    }
}
