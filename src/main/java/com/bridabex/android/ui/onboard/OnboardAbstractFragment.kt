package com.bridabex.android.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife

/**
 * A step of OnboardActivity, or a part of one. It inflates [layoutId], binds it, and tells the
 * activity what the user does through EventBus events that carry the step's [fragId].
 */
abstract class OnboardAbstractFragment : Fragment() {

    /** The step this fragment shows; -1 for a part of a step. */
    open val fragId: Int
        get() = -1

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(layoutId, container, false)
        ButterKnife.bind(this, v)
        updateTopicsVisibility()
        bindView()
        return v
    }

    /** Shows the topics button on the steps that have one. */
    open fun updateTopicsVisibility() {}

    /** Fills the bound views with what the fragment holds. */
    protected open fun bindView() {}

    sealed class OnboardEvent(val fragId: Int) {
        class NextHitEvent(fragId: Int) : OnboardEvent(fragId)
        class OnboardDoneEvent(fragId: Int) : OnboardEvent(fragId)
        class EpisodeSelectedEvent(fragId: Int, val episodeId: Long) : OnboardEvent(fragId)
    }

    companion object {
        const val STEP_WELCOME = 0
        const val welcomeEpisodeFragId = 1
        const val STEP_RECOMMENDATION = 2
        const val STEP_PODCARD_EPISODE = 3
        const val STEP_SETTINGS = 4

        fun NextHitEvent(fragId: Int) = OnboardEvent.NextHitEvent(fragId)
        fun OnboardDoneEvent(fragId: Int) = OnboardEvent.OnboardDoneEvent(fragId)
        fun EpisodeSelectedEvent(fragId: Int, episodeId: Long) = OnboardEvent.EpisodeSelectedEvent(fragId, episodeId)

        /** The recommendations are known, so the welcome step may go on. */
        class OnboardFragmentReadyEvent
    }
}
