/*
 * Only tints the layout's spinner grey in bindView; it posts no events and keeps the base class's
 * step id.
 */
package com.bridabex.android.ui.onboard

import android.widget.ProgressBar
import com.bridabex.android.R
import com.bridabex.android.helper.tintProgressBar

/**
 * Holds an episode step's place while its episode loads.
 */
class OnboardEpisodeLoadingFragment : OnboardAbstractFragment() {

    lateinit var mProgressBar: ProgressBar

    override val layoutId: Int
        get() = R.layout.fragment_onboard_loading

    override fun bindView() {
        tintProgressBar(requireContext(), mProgressBar, R.color.icon_grey)
    }
}
