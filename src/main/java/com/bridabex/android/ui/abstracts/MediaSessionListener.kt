package com.bridabex.android.ui.abstracts

/**
 * Listener for connection and disconnection events.
 */
interface MediaSessionListener {

    fun onMediaControllerConnected()
    fun onMediaControllerDisconnected()
}
