/*
 * Receives integer progress codes that the feed callback reports as parsing moves on.
 */
package com.bridabex.android.sync.parser

public interface ProcessUpdateListener {
    fun updateProcessStatus(status: Int)

    public companion object
}
