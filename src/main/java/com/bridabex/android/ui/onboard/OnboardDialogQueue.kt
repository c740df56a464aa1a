package com.bridabex.android.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import butterknife.ButterKnife
import com.bridabex.android.R

/**
 * Asked when the user ends the onboarding early with episodes picked: add them to the queue, or
 * not; close goes back to the onboarding.
 */
class OnboardDialogQueue : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_onboard_queue, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    fun close() = dismiss()

    fun positiveButtonHit() = finish(true)

    fun negativeButtonHit() = finish(false)

    private fun finish(queue: Boolean) {
        val onboarding = activity as OnboardActivity
        dismiss()
        onboarding.finishOnboarding(queue)
    }
}
