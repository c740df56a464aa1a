/*
 * After a successful mark-as-heard swipe, posts LoadingState(false) on the event bus. The boolean
 * result is ignored.
 */
package com.bridabex.android.ui.folder

import com.bridabex.android.event.LoadingState

import org.greenrobot.eventbus.EventBus

import rx.functions.Action1

internal object SwipeHeardSuccessAction : Action1<Boolean> {

    override fun call(result: Boolean) {
        EventBus.getDefault().post(LoadingState(false))
    }
}
