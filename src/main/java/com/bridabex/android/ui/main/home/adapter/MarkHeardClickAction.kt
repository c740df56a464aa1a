package com.bridabex.android.ui.main.home.adapter

import com.bridabex.android.event.LoadingState
import org.greenrobot.eventbus.EventBus
import q.o.b

/**
 * Success callback for swipe-to-heard. The Boolean result is ignored; it passes
 * LoadingState(false).
 */
class MarkHeardClickAction : b<Boolean> {

    override fun call(result: Boolean?) {
        EventBus.c().a(LoadingState(false))
    }
}
