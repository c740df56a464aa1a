/*
 * A base bottom sheet dialog fragment that waits for the content view's first global layout and
 * then configures the Material sheet container. It makes the container's background transparent
 * and sets its behavior to open fully expanded, with no peek height and no collapsed stop. A
 * callback attached to that behavior dismisses the fragment when the sheet reaches the hidden
 * state, so dragging it down closes the dialog.
 */
package com.bridabex.android.ui.dialogs.abstracts

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bridabex.android.R
import com.bridabex.android.helper.getColorResource

abstract class BottomSheetWrapHeight : BottomSheetDialogFragment() {
    /**
     * Assigned only inside the layout listener, so reading it before the first layout pass throws.
     */
    private lateinit var mBottomSheetBehavior: BottomSheetBehavior<*>
    private val mBottomSheetBehaviorCallback = BottomSheetCallback()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @Suppress("RestrictedApi")
            override fun onGlobalLayout() {
                // Removing the listener first makes the setup run once; otherwise every later
                // layout pass would force the sheet back to expanded.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Once laid out, open the sheet fully expanded with a transparent background
                val bottomSheetDialog = dialog as BottomSheetDialog
                // design_bottom_sheet is the container view that BottomSheetDialog wraps the
                // fragment's content in.
                val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)!!
                bottomSheet.setBackgroundColor(getColorResource(view.context, R.color.transparent))

                mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
                // Hideable must be true for a downward drag to reach STATE_HIDDEN, which the
                // callback turns into a dismiss.
                mBottomSheetBehavior.isHideable = true
                // With collapsed skipped and a zero peek height, there is no resting height
                // between expanded and hidden.
                mBottomSheetBehavior.skipCollapsed = true
                mBottomSheetBehavior.peekHeight = 0
                mBottomSheetBehavior.state = STATE_EXPANDED
            }
        })
    }

    private inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Only the hidden state matters; dragging, settling and expanded states are ignored.
            if (newState == STATE_HIDDEN)
                dismiss()
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }
}
