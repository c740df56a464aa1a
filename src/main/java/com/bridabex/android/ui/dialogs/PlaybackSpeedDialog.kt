/*
 * Shows a dialog with a playback speed seek bar and an optional trim-silence switch, and reports
 * the user's choices over EventBus. newInstance sets the starting speed, the switch state and the
 * class-wide skipSilenceEnabled flag, then onCreateDialog binds the views and applies those
 * values. While the user drags, each step posts VolumeHolder, and each switch toggle posts
 * EnabledFlag through TrimSilenceCheckListener. When the fragment detaches, the final
 * SpeedSettings and PlaybackModes are posted.
 */
package com.bridabex.android.ui.dialogs

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.event.PlaybackModes
import com.bridabex.android.event.SpeedSettings
import com.bridabex.android.event.VolumeHolder
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.formatPlaybackSpeed
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

class PlaybackSpeedDialog : DialogFragment, SharedPreferences.OnSharedPreferenceChangeListener {

    @BindView(R.id.playback_text) lateinit var seekBarValue: TextView
    @BindView(R.id.seekBar) lateinit var seekBar: SeekBar
    @BindView(R.id.apply_playback_speed) lateinit var applyForShow: CheckBox
    @BindView(R.id.close_playback_speed) lateinit var closeDialog: Button
    @BindView(R.id.trim_silence_switch) lateinit var trimSilence: SwitchCompat
    @BindView(R.id.trim_silence_text) lateinit var trimSilenceText: TextView
    @BindView(R.id.separator) lateinit var seperator: View

    /**
     * Set only by newInstance, and 1.0x otherwise; every user seek step overwrites it, and it is
     * the speed posted on detach.
     */
    private var mPlaybackSpeedMultiplier = 1.0f
    /**
     * Used only as the switch's starting state; later changes are read straight from the switch.
     */
    private var mSkipSilenceValue = false

    constructor() {
    }

    // Each seek bar step is 0.1x, starting at 0.5x
    private fun convertToBarProgress(speedMultiplier: Float): Int = ((speedMultiplier - 0.5f)*10).roundToInt()
    /**
     * Inverse of convertToBarProgress: progress 10 gives 10/10f + 0.5 = 1.5x. The other direction
     * rounds, so 1.5x maps back to 10 even if the float arithmetic lands slightly off.
     */
    private fun convertToSpeedMultiplier(seekbarValue: Int): Float = seekbarValue/10f + 0.5f

    private fun updatePlaybackText(multiplier: Float) {
        seekBarValue.text = formatPlaybackSpeed(multiplier, false)
    }

    /**
     * Refreshes the shared skipSilenceEnabled flag from preferences, then posts the final switch
     * and apply-to-show choices.
     */
    private fun finalSkipSilenceSet() {
        skipSilenceEnabled = UserPrefHelper.getInstance(context!!).getSkipSilenceEnabled()
        EventBus.getDefault().post(PlaybackModes(trimSilence.isChecked, applyForShow.isChecked))
    }

    private fun finalSpeedSet() {
        EventBus.getDefault().post(SpeedSettings(mPlaybackSpeedMultiplier, applyForShow.isChecked))
    }

    /**
     * Posts the speed first, then the modes, on every detach, whether the dialog was closed by the
     * button or cancelled.
     */
    override fun onDetach() {
        finalSpeedSet()
        finalSkipSilenceSet()
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The root is null because the AlertDialog supplies the container through setView below.
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_playback_speed, null)
        ButterKnife.bind(this, v)

        isCancelable = true
        // skipSilenceEnabled is class-wide, so the most recent newInstance call or preference
        // refresh decides whether the switch row is hidden.
        if (!skipSilenceEnabled) {
            trimSilence.visibility = View.GONE
            trimSilenceText.visibility = View.GONE
            seperator.visibility = View.GONE
        }
        // A speed of 1.0x gives progress (1.0 - 0.5) * 10 = 5.
        seekBar.progress = convertToBarProgress(mPlaybackSpeedMultiplier)
        updatePlaybackText(mPlaybackSpeedMultiplier)
        // This runs before the listener is attached below, so the starting state does not post
        // EnabledFlag.
        trimSilence.isChecked = mSkipSilenceValue
        seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags update the speed and post VolumeHolder live; programmatic progress
                // changes are ignored.
                if (fromUser) {
                    mPlaybackSpeedMultiplier = convertToSpeedMultiplier(progress)
                    updatePlaybackText(mPlaybackSpeedMultiplier)
                    EventBus.getDefault().post(VolumeHolder(mPlaybackSpeedMultiplier))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        trimSilence.setOnCheckedChangeListener(TrimSilenceCheckListener)
        val builder = AlertDialog.Builder(activity!!, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setView(v)

        // The close button dismisses the same dialog instance that the fragment returns.
        val closeAlertDialog = builder.create()
        closeDialog.setOnClickListener(DismissDialogClickListener(closeAlertDialog))
        return closeAlertDialog
    }

    /**
     * Re-reads the flag only for the skip-silence key; a null key throws at key!!.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key!!.contentEquals(getString(R.string.key_enable_skip_silence))) {
            skipSilenceEnabled = UserPrefHelper.getInstance(context!!).getSkipSilenceEnabled()
        }
    }

    /**
     * These fields are shared by every instance of the dialog.
     */
    companion object {
        @JvmField
        var speedPrefKey = "playbackSpeed"

        @JvmField
        var skipSilenceEnabled = false

        /**
         * speed sets the starting multiplier, trimSilence sets the starting switch state, and
         * skipSilence sets the class-wide flag that decides whether the switch row is shown.
         */
        fun newInstance(speed: Float, trimSilence: Boolean, skipSilence: Boolean): PlaybackSpeedDialog {
            val playbackSpeedDialogFragment = PlaybackSpeedDialog()
            skipSilenceEnabled = skipSilence
            playbackSpeedDialogFragment.mPlaybackSpeedMultiplier = speed
            playbackSpeedDialogFragment.mSkipSilenceValue = trimSilence
            return playbackSpeedDialogFragment
        }
    }
}
