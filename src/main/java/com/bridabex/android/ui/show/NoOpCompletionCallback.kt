package com.bridabex.android.ui.show

import com.bridabex.android.helper.Callback

/**
 * Placeholder callback when no action is needed...
 */
class NoOpCompletionCallback : Callback {
    /**
     * Left empty on purpose; use where a Callback is required but nothing follows.
     */
    override fun run() {
        // no op
    }
}
