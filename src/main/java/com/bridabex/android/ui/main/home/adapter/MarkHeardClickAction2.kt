/*
 * Handles success of the mark-unheard swipe by posting LoadingState(false) to EventBus, ignoring
 * the result value.
 */
package com.bridabex.android.ui.main.home.adapter

import com.bridabex.android.event.LoadingState
import org.greenrobot.eventbus.EventBus
import rx.functions.Action1

class MarkHeardClickAction2 : Action1<Boolean> {

    override fun call(result: Boolean?) {
        EventBus.getDefault().post(LoadingState(false))
    }
}
