/*
 * Bottom-sheet dialog that lets the user choose a sleep timer length, clear a running timer or
 * stop at the end of the episode. Each choice goes through startTimer, which posts a TimedFlag on
 * the default EventBus, and then closes the sheet. onCreateView reads the app preferences to
 * decide whether the remove button is shown. onViewCreated waits for the first layout pass to
 * configure the sheet's behaviour. The companion show method toggles the sheet by its fragment
 * tag.
 */
package com.bridabex.android.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bridabex.android.R
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.event.TimedFlag
import org.greenrobot.eventbus.EventBus

/**
 * Any later change to tillEndOfEpisode has no effect on a posted event, because every click
 * handler dismisses the sheet right after posting.
 */
class SleepTimerSheet : BottomSheetDialogFragment() {
    @BindView(R.id.remove_timer)
    lateinit var mRemoveTimer: Button
    /**
     * Starts false and is set to true only in onEndOfEpisodeClick, so every other button posts
     * false.
     */
    private var tillEndOfEpisode: Boolean = false
    /**
     * Assigned only inside the first global layout callback, so reading it before that pass fails
     * as an unset lateinit.
     */
    private lateinit var mBottomSheetBehavior: BottomSheetBehavior<*>
    private val mBottomSheetBehaviorCallback = BottomSheetCallback()
    private lateinit var appPrefHelper: AppPrefHelper

    /**
     * Both overrides are empty, so registering this callback changes nothing in the sheet's
     * behaviour.
     */
    private class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(
            bottomSheet: View,
            newState: Int,
        ) {
        }

        override fun onSlide(
            bottomSheet: View,
            slideOffset: Float,
        ) {
        }
    }

    @OnClick(R.id.thirty_minutes)
    fun onThirtyMinutesClick() {
        // 1000 * 60 * 30 gives 1,800,000, which is thirty minutes counted in milliseconds. It is
        // widened to Long in startTimer.
        startTimer(1000 * 60 * 30, tillEndOfEpisode)
        dismiss()
    }

    @OnClick(R.id.sixty_minutes)
    fun onSixtyMinutesClick() {
        startTimer(1000 * 60 * 60, tillEndOfEpisode)
        dismiss()
    }

    @OnClick(R.id.fifteen_minutes)
    fun onFifeteenMinutesClick() {
        startTimer(1000 * 60 * 15, tillEndOfEpisode)
        dismiss()
    }

    @OnClick(R.id.five_minutes)
    fun onFiveMinutesClick() {
        startTimer(1000 * 60 * 5, tillEndOfEpisode)
        dismiss()
    }

    @OnClick(R.id.remove_timer)
    fun onRemoveTimerClick() {
        // Uses -1 instead of a duration, with the flag still false.
        startTimer(-1, tillEndOfEpisode)
        dismiss()
    }

    @OnClick(R.id.end_of_episode)
    fun onEndOfEpisodeClick() {
        tillEndOfEpisode = true
        // Posts the same -1 as the remove button, so receivers can tell the two apart only by the
        // true flag.
        startTimer(-1, tillEndOfEpisode)
        dismiss()
    }

    @OnClick(R.id.close)
    fun closeClicked() {
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.dialog_sleep_timer, container, false)
        ButterKnife.bind(this, view)

        // appPrefHelper is set only when a context is attached. The read below depends on that
        // assignment having run.
        context?.let { context ->
            appPrefHelper = AppPrefHelper.getInstance(context)
            UserPrefHelper.getInstance(context)
        }

        // With no active timer there is nothing to clear, so the remove button takes no space in
        // the layout.
        if (!appPrefHelper.sleepTimerActive) {
            // hide remove timer button
            mRemoveTimer.visibility = View.GONE
        }
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes this setup run on the first layout pass
                    // only.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val d = dialog as BottomSheetDialog
                    val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)!!
                    val context = view.getContext()
                    bottomSheet.setBackgroundColor(getColorResource(context, R.color.transparent))
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    mBottomSheetBehavior = behavior
                    mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
                    mBottomSheetBehavior.isHideable = true
                    // Being hideable and skipping the collapsed state with a peek height of 0
                    // means a downward drag hides the sheet instead of leaving it collapsed.
                    mBottomSheetBehavior.skipCollapsed = true
                    mBottomSheetBehavior.peekHeight = 0
                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            },
        )
    }

    private fun startTimer(
        sleepAt: Int,
        eoe: Boolean,
    ) {
        EventBus.getDefault().post(TimedFlag(sleepAt.toLong(), eoe))
    }

    companion object {
        /**
         * Acts as a toggle. If a fragment tagged "sleep_timer" is already present it is dismissed
         * and no new sheet is shown, so a second call closes the sheet.
         */
        fun show(fragmentManager: FragmentManager) {
            val df: DialogFragment = SleepTimerSheet()
            val dialog = fragmentManager.findFragmentByTag("sleep_timer") as DialogFragment?
            if (dialog != null) {
                dialog.dismissAllowingStateLoss()
            } else {
                df.show(fragmentManager, "sleep_timer")
            }
        }
    }
}
