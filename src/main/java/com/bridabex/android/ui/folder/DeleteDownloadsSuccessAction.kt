package com.bridabex.android.ui.folder

import r.a.a
import rx.functions.Action1

internal object DeleteDownloadsSuccessAction : Action1<Boolean> {
    override fun call(result: Boolean?) {
        // Only logs. The result may be null, and the UI is not updated.
        a.a("All downloads deleted %s", result)
    }
}
