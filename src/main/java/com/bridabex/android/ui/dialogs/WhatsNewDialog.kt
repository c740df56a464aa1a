/*
 * Full-screen dialog that shows the release notes for the current version, inflated from
 * dialog_whats_new. It inherits the full-screen theme through FullScreenDialog's onCreate. It
 * clears the showWhatsNew preference as soon as it is created. Both of its buttons only dismiss
 * it.
 */
package com.bridabex.android.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.helper.AppPrefHelper

class WhatsNewDialog : FullScreenDialog() {
    companion object {
        /**
         * Creates a new instance on every call under the tag "WhatsNewDialog" and does not check
         * for one that is already shown.
         */
        fun show(activity: FragmentActivity) {
            val newFragment = WhatsNewDialog()
            newFragment.show(activity.supportFragmentManager, "WhatsNewDialog")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        val rootView = inflater.inflate(R.layout.dialog_whats_new, container, false)
        ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The super call must come first because it applies the ModalFullscreen style before any
        // view is built.
        super.onCreate(savedInstanceState)

        //mark as viewed
        context?.let { context ->
            AppPrefHelper.getInstance(context).showWhatsNew = false
        }
    }

    @OnClick(R.id.whats_new_dismiss)
    fun onDismissClick() {
        dismiss()
    }

    /**
     * Does the same thing as the dismiss button. Neither click changes any preference.
     */
    @OnClick(R.id.whats_new_get_started)
    fun onGetStartedClick() {
        dismiss()
    }
}
