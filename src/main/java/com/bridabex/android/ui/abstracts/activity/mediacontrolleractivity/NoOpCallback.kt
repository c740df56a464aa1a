/*
 * A Callback whose run does nothing, for unused dialog outcomes.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import com.bridabex.android.helper.Callback

class NoOpCallback : Callback {

    override fun run() {}
}
