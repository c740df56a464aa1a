package com.bridabex.android.event

import android.net.Uri

/**
 * Pairs the Uri that failed with an error code.
 */
class PlaybackErrorEvent(val uri: Uri, val errorCode: Int) {
    val throwable: Throwable? = null
}
