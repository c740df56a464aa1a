package com.bridabex.android.ui.abstracts.activity

import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/**
 * Base of the app's plain (non-player) screens: their @Subscribe methods get bus events while
 * the screen is resumed.
 */
abstract class BridaBexActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        try {
            EventBus.getDefault().register(this)
        } catch (e: EventBusException) {
            // screens without @Subscribe methods have nothing to register
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
