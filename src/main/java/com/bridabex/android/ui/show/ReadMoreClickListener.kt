package com.bridabex.android.ui.show

import android.view.View
import com.bridabex.android.ui.eventbus.Event
import org.greenrobot.eventbus.EventBus

/**
 * Holds no state. Each tap posts a new DisplayFullShowDescriptionEvent to the default EventBus.
 */
internal object ReadMoreClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(Event.DisplayFullShowDescriptionEvent())
    }
}
