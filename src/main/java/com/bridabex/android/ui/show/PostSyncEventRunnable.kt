/*
 * Each run posts a new BufferingEvent to the default EventBus instance.
 */
package com.bridabex.android.ui.show

import com.bridabex.android.event.BufferingEvent
import org.greenrobot.eventbus.EventBus

internal object PostSyncEventRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(BufferingEvent())
    }
}
