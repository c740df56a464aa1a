/*
 * Once the description has been laid out, makes it visible and shows the read-more button only
 * when ellipsizeShowing returns true for that view, hiding the button otherwise.
 */
package com.bridabex.android.ui.show

import android.view.View
import android.view.ViewTreeObserver
import com.google.android.material.button.MaterialButton
import com.bridabex.android.helper.ellipsizeShowing
import android.widget.TextView

internal class DescriptionLayoutListener (
        private val descriptionView: TextView,
        private val readMoreView: MaterialButton) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {

        // Removed first so the check runs once, on the first layout pass after registration, not
        // on every later pass.
        descriptionView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        descriptionView.visibility = View.VISIBLE

        if (ellipsizeShowing(descriptionView)) {
            readMoreView.visibility = View.VISIBLE
        } else {
            readMoreView.visibility = View.GONE
        }
    }
}
