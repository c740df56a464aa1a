package com.bridabex.android.ui.folder

import r.a.a
import rx.functions.Action1

internal object DeleteDownloadsErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        // Only logs. The user gets no error feedback.
        a.c(throwable, "Error deleting all downloads")
    }
}
