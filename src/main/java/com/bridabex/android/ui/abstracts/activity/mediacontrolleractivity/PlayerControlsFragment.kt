/*
 * Shows the session's state and metadata in views that ButterKnife binds in onCreateView and
 * releases in onDestroyView. A non-null unbinder marks the views as bound, and both session
 * callbacks return early without it. Playback state drives the play icon, the enabled buttons, the
 * times and the seek bar; metadata drives the titles, the art and the ad rules. Clicks go either
 * to the session's transport controls or out as EventBus events. A hearmark broadcast receiver is
 * registered from onStart until onStop.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.bridabex.android.R
import com.bridabex.android.event.CountHolder
import com.bridabex.android.event.Timestamp
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.formatPlayTime
import com.bridabex.android.helper.formatPlaybackSpeed
import com.bridabex.android.ui.abstracts.MediaControllerFragment
import com.bridabex.android.ui.dialogs.PlaybackSpeedDialog
import com.bridabex.android.ui.dialogs.SleepTimerSheet
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.ui.settings.SettingsActivity
import com.bridabex.android.ui.view.SeekbarMarks
import org.greenrobot.eventbus.EventBus

/**
 * The middle page of the now-playing pager: the full player controls for the episode the session
 * plays, or the empty state when nothing is loaded.
 */
class PlayerControlsFragment : MediaControllerFragment() {
    /**
     * These are set only while views are bound. Reading them before onCreateView binds, or after
     * onDestroyView, is unsafe, which is why the callbacks check unbinder first.
     */
    internal lateinit var mPlayerContent: ViewGroup
    internal lateinit var mFullPlayerControls: ViewGroup
    internal lateinit var mFullPlayerProgress: SeekbarMarks
    internal lateinit var mFullPlayerTimeLeft: TextView
    internal lateinit var mFullPlayerTimePlayed: TextView
    internal lateinit var mFullPlayerPlaybackSpeed: Button
    internal lateinit var mFullPlayerAddHearmark: ImageButton
    internal lateinit var mFullPlayerRewind: ImageButton
    internal lateinit var mFullPlayerPlay: ImageButton
    internal lateinit var mFullPlayerFastForward: ImageButton
    internal lateinit var mFullPlayerNext: ImageButton
    internal lateinit var mAlternatePlaybackSpeed: Button
    internal lateinit var mChapterTitle: TextView
    internal lateinit var mShare: ImageButton
    internal lateinit var mTitle: TextView
    internal lateinit var mShowTitle: TextView
    internal lateinit var mArtImageGroup: RelativeLayout
    internal lateinit var mRadioRipple: ImageView
    internal lateinit var mAlbumArt: ImageView
    internal lateinit var mPlayerEmpty: ViewGroup
    internal lateinit var mEmptyText1: TextView
    internal lateinit var mEmptyText2: TextView
    internal lateinit var mEmptyText3: TextView
    internal lateinit var mEmptyLaunchSettings: Button
    private var unbinder: Unbinder? = null
    /**
     * True while the thumb is being dragged, so state updates do not move it under the finger.
     */
    private var seeking = false

    companion object {
        @JvmStatic
        fun newInstance(): PlayerControlsFragment {
            return PlayerControlsFragment()
        }
    }

    /**
     * Null when detached or when the activity has no controller; the click handlers then do
     * nothing.
     */
    private val transportControls: MediaControllerCompat.TransportControls?
        get() = activity?.let { MediaControllerCompat.getMediaController(it)?.transportControls }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_player_controls, container, false)
        unbinder = ButterKnife.bind(this, view)
        // The preference is read once per view, so a later change shows only after the view is
        // made again.
        mFullPlayerAddHearmark.visibility = if (UserPrefHelper.getInstance(view.context).getHearmarksEnabled()) View.VISIBLE else View.GONE
        mFullPlayerProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) { seeking = true }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Progress is in seconds, so a thumb left at 95 seeks to 95000 ms.
                transportControls?.seekTo(seekBar.progress * 1000L)
            }
        })
        // With no metadata yet the empty state shows; the first onMetadataUpdated switches to the
        // content.
        bindEmptyState(currentMetadata == null)
        return view
    }

    /** The session's HEARMARK_ADDED broadcast, passed to the sheet (snackbar) and the episode page. */
    private val hearmarkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing hearmark_id extra posts -1. The Timestamp is posted before the added
            // event.
            EventBus.getDefault().post(Timestamp(intent.getLongExtra("hearmark_id", -1L)))
            EventBus.getDefault().post(Event.HearmarkAddedEvent())
        }
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver(hearmarkReceiver, IntentFilter("com.bridabex.android.intent.HEARMARK_ADDED"))
    }

    override fun onStop() {
        // Unregistered before super.onStop, matching the registration made after super.onStart.
        unregisterBroadcastReceiver(hearmarkReceiver)
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder?.unbind()
        unbinder = null
    }

    private fun bindEmptyState(empty: Boolean) {
        mPlayerEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        mPlayerContent.visibility = if (empty) View.GONE else View.VISIBLE
    }

    override fun onPlaybackStateUpdated(state: PlaybackStateCompat) {
        if (unbinder == null) return
        // Buffering counts as playing, so the pause icon stays up while the stream loads.
        val playing = state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_BUFFERING
        mFullPlayerPlay.setImageResource(if (playing) R.drawable.ic_notification_pause else R.drawable.ic_notification_play)
        // Each button is enabled only when the session sets that action's bit in state.actions.
        mFullPlayerRewind.isEnabled = state.actions and PlaybackStateCompat.ACTION_REWIND != 0L
        mFullPlayerFastForward.isEnabled = state.actions and PlaybackStateCompat.ACTION_FAST_FORWARD != 0L
        mFullPlayerNext.isEnabled = state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L
        // A speed of 0 or below, as some states report, shows as 1x.
        val speed = formatPlaybackSpeed(if (state.playbackSpeed > 0) state.playbackSpeed else 1f, false)
        mFullPlayerPlaybackSpeed.text = speed
        mAlternatePlaybackSpeed.text = speed
        val duration = currentMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        mFullPlayerTimePlayed.text = formatPlayTime(state.position)
        // Remaining time never goes below zero: duration 600000 with position 650000 shows 0. With
        // no metadata, duration is 0 and so is the time left.
        mFullPlayerTimeLeft.text = formatPlayTime(Math.max(0L, duration - state.position))
        if (!seeking) {
            // The bar counts whole seconds, so 3725400 ms gives max 3725 and position 61900 gives
            // 61.
            mFullPlayerProgress.max = (duration / 1000L).toInt()
            mFullPlayerProgress.progress = (state.position / 1000L).toInt()
        }
    }

    override fun onMetadataUpdated(metadata: MediaMetadataCompat) {
        if (unbinder == null) return
        bindEmptyState(false)
        mTitle.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        mShowTitle.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        mChapterTitle.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
        mAlbumArt.setImageBitmap(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
        // Ads can't be skipped, shared or marked.
        val ad = metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT)
        mShare.isEnabled = !ad
        mFullPlayerAddHearmark.isEnabled = !ad
    }

    fun onPlayClick() {
        // Play does not call the transport controls; it goes out as a CountHolder to whatever
        // subscribes on the bus, as does the hearmark click.
        EventBus.getDefault().post(CountHolder(1))
    }

    fun onPlayNextClick() {
        transportControls?.skipToNext()
    }

    fun onSkipBackClick() {
        transportControls?.rewind()
    }

    fun onSkipForwardClick() {
        transportControls?.fastForward()
    }

    fun onAddHearmarkClick() {
        EventBus.getDefault().post(CountHolder(5))
    }

    fun onPlaybackSpeedClick() {
        val prefs = AppPrefHelper.getInstance(requireContext())
        // Prefs are used only when there is no state, or the state has no extras. If the extras
        // lack the skip-silence key, getBoolean gives false, not the pref.
        PlaybackSpeedDialog.newInstance(currentPlaybackState?.playbackSpeed ?: prefs.playbackSpeed,
            currentPlaybackState?.extras?.getBoolean("com.bridabex.SKIP_SILENCE_SET") ?: prefs.skipSilenceValue,
            UserPrefHelper.getInstance(requireContext()).getSkipSilenceEnabled()).show(parentFragmentManager, "playback_speed")
    }

    fun onSleepTimerClick() {
        SleepTimerSheet.show(parentFragmentManager)
    }

    fun onStationsClick() {
        StationsSelectionDialogSheet.newInstance(parentFragmentManager)
    }

    fun onShareClick() {
        currentMetadata?.let {
            // The position is sent in whole seconds, so 125700 ms becomes 125, or 0 with no state.
            // A missing episode id reads as 0.
            IntentHelper.shareEpisode(requireContext(), it.getLong("com.bridabex.android.EPISODE_ID"),
                ((currentPlaybackState?.position ?: 0L) / 1000L).toInt())
        }
    }

    fun onPodcastArtClicked() {
        (activity as? MediaControllerActivity)?.openShowForEpisode()
    }

    fun onLaunchSettingsClick() {
        SettingsActivity.start(requireContext())
    }
}
