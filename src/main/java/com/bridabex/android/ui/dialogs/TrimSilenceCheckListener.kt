/*
 * Posts an EnabledFlag carrying the new state each time the trim-silence switch is toggled, using
 * one shared listener object.
 */
package com.bridabex.android.ui.dialogs

import android.widget.CompoundButton
import com.bridabex.android.event.EnabledFlag
import org.greenrobot.eventbus.EventBus

internal object TrimSilenceCheckListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        EventBus.getDefault().post(EnabledFlag(isChecked))
    }
}
