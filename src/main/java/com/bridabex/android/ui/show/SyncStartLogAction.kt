/*
 * Writes a "Sync starting" debug log and ignores the emitted Boolean.
 */
package com.bridabex.android.ui.show

import rx.functions.Action1
import timber.log.Timber

internal object SyncStartLogAction : Action1<Boolean> {
    override fun call(completed: Boolean?) {
        Timber.d("Sync starting")
    }
}
