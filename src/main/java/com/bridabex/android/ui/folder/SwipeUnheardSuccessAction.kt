package com.bridabex.android.ui.folder

import com.bridabex.android.event.LoadingState

import org.greenrobot.eventbus.EventBus

import q.o.b

/**
 * On success, posts a loading state of false so the loading indicator ends.
 */
internal object SwipeUnheardSuccessAction : b<Boolean> {

    override fun call(result: Boolean) {
        EventBus.getDefault().post(LoadingState(false))
    }
}
