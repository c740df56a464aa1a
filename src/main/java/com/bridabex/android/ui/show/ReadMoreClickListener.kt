package com.bridabex.android.ui.show

import android.view.View
import com.bridabex.android.event.VolumeChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * Holds no state. Each tap posts a new VolumeChangeEvent to the default EventBus.
 */
internal object ReadMoreClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(VolumeChangeEvent())
    }
}
