package com.bridabex.android.helper

import android.os.Build
import com.bridabex.android.BridaBexApp

/**
 * Device and platform-version checks.
 */
object AnimationUtils {

    @JvmStatic
    val isLowRamDevice: Boolean
        get() = IOHelper.isLowRamDevice(BridaBexApp.getInstance())

    /** When set, the notification settings in UserPrefHelper all read as on. */
    @JvmStatic
    var isForceNotifications = false

    @JvmStatic
    fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @JvmStatic
    fun supportsStatusBarColor() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /** The document picker (ACTION_OPEN_DOCUMENT) exists from KitKat. */
    @JvmStatic
    fun isFilePickerAvailable() = isKitKatOrLater()

    /** Grouped (bundled) notifications exist from Nougat. */
    @JvmStatic
    fun shouldAnimate() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Called when the now-playing sheet is fully open; nothing here depends on it yet. */
    @JvmStatic
    fun onSheetExpanded() {
    }
}

fun isKitKatOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
