package com.bridabex.android.event

import android.net.Uri

/**
 * Pairs the Uri that failed (null when none is known) with an error code.
 */
class PlaybackErrorEvent(val uri: Uri?, val errorCode: Int) {
    val throwable: Throwable? = null
}
