/*
 * Takes any throwable, null included, and does nothing with it.
 */
package com.bridabex.android.ui.show

import rx.functions.Action1

internal object NoOpThrowableAction : Action1<Throwable?> {
    override fun call(t: Throwable?) {
        // No-op...
    }
}
