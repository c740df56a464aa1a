package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object SyncStartLogAction : Action1<Boolean> {
    /**
     * The completed flag is ignored; true, false and null give the same message.
     */
    override fun call(completed: Boolean?) {
        a_2.a("Sync starting")
    }
}
