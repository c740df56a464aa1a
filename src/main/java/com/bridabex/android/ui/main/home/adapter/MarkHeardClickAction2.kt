package com.bridabex.android.ui.main.home.adapter

import com.bridabex.android.event.LoadingState
import org.greenrobot.eventbus.EventBus
import q.o.b

/**
 * Success callback for swipe-to-unheard. It also passes LoadingState(false).
 */
class MarkHeardClickAction2 : b<Boolean> {

    override fun call(result: Boolean?) {
        EventBus.c().a(LoadingState(false))
    }
}
