package com.bridabex.android.ui.dialogs

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.bridabex.android.R

/**
 * This dialog is simply a normal dialog with the
 * R.style.ModalFullscreen theme applied.
 */
abstract class FullScreenDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only before the dialog is created, so it belongs in onCreate.
        setStyle(STYLE_NORMAL, R.style.ModalFullscreen)
    }
}
