package com.bridabex.android.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.bridabex.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The welcome step when no show or episode link brought the user in: next goes to the recommended
 * episodes once they are known, skip ends the onboarding.
 */
class OnboardWelcomeDefaultFragment : OnboardAbstractFragment() {

    lateinit var mNext: Button

    override val fragId: Int
        get() = STEP_WELCOME

    override val layoutId: Int
        get() = R.layout.fragment_onboard_welcome

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // Enabled by the activity's OnboardFragmentReadyEvent, as in OnboardWelcomeEpisodeFragment.
        mNext.isEnabled = false
        EventBus.getDefault().register(this)
        return v
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    // Sticky: the welcome may be put in after the recommendations are known.
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onOpmlLoaded(event: Companion.OnboardFragmentReadyEvent) {
        mNext.isEnabled = true
    }

    fun onNextHit() {
        EventBus.getDefault().post(NextHitEvent(fragId))
    }

    fun onSkipHit() {
        EventBus.getDefault().post(OnboardDoneEvent(fragId))
    }
}
