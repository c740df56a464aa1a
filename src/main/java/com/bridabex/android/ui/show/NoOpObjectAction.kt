/*
 * Takes any emitted value, null included, and does nothing with it.
 */
package com.bridabex.android.ui.show

import rx.functions.Action1

internal object NoOpObjectAction : Action1<Any?> {
    override fun call(any: Any?) {
        // No-op...
    }
}
