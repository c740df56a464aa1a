package com.bridabex.android.event

/**
 * The skip (trim) silence setting, and whether to apply it to the playing show rather than as the default.
 */
class PlaybackModes(val skipSilence: Boolean, val applyForShow: Boolean)
