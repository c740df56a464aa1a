/*
 * Turns media session callbacks and raw media button intents into calls on a
 * TransportControlReceiver. Most transport callbacks and custom actions are passed straight to the
 * receiver. When media buttons and hearmarks are both enabled, button intents are buffered and
 * counted as taps. A delayed runnable then decides the gesture: two taps skip, three add a
 * hearmark, and any other count replays the buffered intents. Spoken searches run asynchronously,
 * first against feed titles and then against episode titles. The companion plays a sound, stores a
 * hearmark and reports it through a toast and a local broadcast.
 */
package com.bridabex.android.playback.session

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.formatPlayTime
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.model.LocalSearchModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.util.SchedulerTransformers
import com.bridabex.android.util.getLongColumn
import rx.functions.Action1

/**
 * Keeps tap-gesture state across successive onMediaButtonEvent calls. That state is only changed
 * on the thread whose Looper the Handler was created with, since the gesture runnable is posted
 * there.
 */
class MediaSessionCallback(
    private val mContext: Context,
    private val mReceiver: TransportControlReceiver
) : MediaSessionCompat.Callback() {
    /**
     * Number of button releases (ACTION_UP) counted in the current gesture; reset to 0 by
     * clearEventBuffer.
     */
    private var tapGestureCount = 0
    /**
     * Set once a long hold has triggered customHandleButtonHold, so the hold fires only once and
     * its closing release is not counted as a tap.
     */
    private var buttonHoldHandled = false
    /**
     * Intents of the current gesture in arrival order, normally alternating DOWN and UP.
     * processEventBuffer pairs them up by index.
     */
    private val eventBuffer = ArrayList<Intent>()
    /**
     * Quiet time after a release before the gesture is judged; every new release restarts this
     * wait.
     */
    private val TAP_GESTURE_WAIT_THRESHOLD_MS: Long = 350
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this callback.
     */
    private val tapGestureExpirationHandler = Handler()

    /**
     * Runs once no release has arrived for TAP_GESTURE_WAIT_THRESHOLD_MS. Example: two taps give a
     * count of 2 and a skip, while a single tap gives a count of 1 and falls to
     * processEventBuffer, which toggles playback.
     */
    private val processGestureRunnable = Runnable {
        Log.d(LOG_TAG, "++++++++++++++++++++++++++++++++")
        Log.d(LOG_TAG, "DUMPING EVENT CACHE")
        Log.d(LOG_TAG, "cache size: $tapGestureCount")
        // Two taps skip to the next item, three taps add a hearmark
        when (tapGestureCount) {
            2 -> onSkipToNext()
            3 -> mReceiver.addHearmark(false)
            else -> processEventBuffer(eventBuffer)
        }

        // Always resets the state after dispatch, so the next press starts a new gesture even when
        // the buffer was replayed.
        clearEventBuffer()

        Log.d(LOG_TAG, "++++++++++++++++++++++++++++++++")
    }

    private fun clearEventBuffer() {
        Log.d(LOG_TAG, "clearEventBuffer")
        tapGestureCount = 0
        eventBuffer.clear()
    }

    private fun startVoiceSearch() {
        Log.d(LOG_TAG, "startVoiceSearch")
        mReceiver.startVoiceSearch()
    }

    private fun togglePlayback() {
        Log.d(LOG_TAG, "togglePlayback")
        mReceiver.togglePlayback()
    }

    override fun onSkipToNext() {
        Log.d(LOG_TAG, "onSkipToNext")
        mReceiver.skipToNext()
    }

    override fun onSkipToPrevious() {
        Log.d(LOG_TAG, "onSkipToPrevious")
        mReceiver.skipToPrevious()
    }

    override fun onStop() {
        Log.d(LOG_TAG, "onStop")
        mReceiver.stop()
    }

    /**
     * Hands the intent to the library's default media button handling, bypassing the tap logic in
     * the override below.
     */
    private fun standardHandleButtonEvent(intent: Intent): Boolean {
        Log.d(LOG_TAG, "standardHandleButtonEvent")
        return super.onMediaButtonEvent(intent)
    }

    override fun onPause() {
        Log.d(LOG_TAG, "onPause")
        mReceiver.pause()
    }

    override fun onPlay() {
        Log.d(LOG_TAG, "onPlay")
        mReceiver.play()
    }

    override fun onRewind() {
        Log.d(LOG_TAG, "onRewind")
        mReceiver.rewind()
    }

    override fun onFastForward() {
        Log.d(LOG_TAG, "onFastForward")
        mReceiver.fastForward()
    }

    override fun onSkipToQueueItem(id: Long) {
        Log.d(LOG_TAG, "onSkipToQueueItem")
        mReceiver.skipToQueueItem(id)
    }

    /**
     * A null or empty query resumes playback. Otherwise a title lookup runs on a new thread and
     * its cursor is delivered on the main thread to FeedCursorCallback.
     */
    override fun onPlayFromSearch(query: String?, extras: Bundle?) {
        Log.d(LOG_TAG, "onPlayFromSearch")
        if (query.isNullOrEmpty())
            mReceiver.play()
        else {
            // Strip the app's name and filler words from the spoken query
            var mediaSearchQuery = query as String
            // Each phrase is checked with a case-sensitive contains but removed without regard to
            // case. Example: "history podcast" becomes "history " and then, after trim, "history".
            if (mediaSearchQuery.contains("on castwave"))
                mediaSearchQuery = mediaSearchQuery.replace("on castwave", "", true)
            if (mediaSearchQuery.contains("with castwave"))
                mediaSearchQuery = mediaSearchQuery.replace("with castwave", "", true)
            if (mediaSearchQuery.contains("in castwave"))
                mediaSearchQuery = mediaSearchQuery.replace("in castwave", "", true)
            if (mediaSearchQuery.contains("podcast"))
                mediaSearchQuery = mediaSearchQuery.replace("podcast", "", true)

            mediaSearchQuery = mediaSearchQuery.trim()
            // Wrapped in % wildcards so the cleaned text can match anywhere inside a feed title,
            // e.g. "%history%".
            val wildQuery = "%$mediaSearchQuery%"
            val model = LocalSearchModel.create(mContext)

            // The callback gets the original, uncleaned query, which is reused for the
            // episode-title fallback.
            model.searchForFeedTitle(wildQuery)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(FeedCursorCallback(query))
        }
    }

    override fun onSeekTo(pos: Long) {
        Log.d(LOG_TAG, "onSeekTo")
        mReceiver.seekTo(pos)
    }

    /**
     * Extras are optional. With no bundle, the start position is -1 and both flags are false.
     */
    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        Log.d(LOG_TAG, "onPlayFromMediaId")
        val feedId = Uri.parse(mediaId)
        mReceiver.playFromUri(
            feedId,
            extras?.getLong("start_position", -1) ?: -1L,
            extras?.getBoolean("cold_resume") ?: false,
            extras?.getBoolean("pause_after_prepare", false) ?: false
        )
    }

    /**
     * A null URI is ignored. Otherwise this behaves like onPlayFromMediaId with a parsed URI.
     */
    override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
        Log.d(LOG_TAG, "onPlayFromUri")
        if (uri == null)
            return
        mReceiver.playFromUri(
            uri,
            extras?.getLong("start_position", -1) ?: -1L,
            extras?.getBoolean("cold_resume") ?: false,
            extras?.getBoolean("pause_after_prepare", false) ?: false
        )
    }

    /**
     * Acts only on releases (ACTION_UP), so a DOWN/UP pair fires one command. Skip forward and
     * skip backward are mapped to next and previous track, not to seeking. Unknown keys return
     * false, which makes the caller fall back to standard handling.
     */
    private fun customHandleButtonEvent(mediaButtonEvent: Intent): Boolean {
        Log.d(LOG_TAG, "customHandleButtonEvent")
        val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) as KeyEvent
        var eventHandled = false
        if (event.action != KeyEvent.ACTION_UP)
            return eventHandled

        eventHandled = when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                togglePlayback()
                true
            }
            KeyEvent.KEYCODE_HEADSETHOOK -> {
                togglePlayback()
                true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                onPlay()
                true
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                onPause()
                true
            }
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                onSkipToNext()
                true
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                onSkipToPrevious()
                true
            }
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                onStop()
                true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                onFastForward()
                true
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                onRewind()
                true
            }

            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {
                onSkipToNext()
                true
            }
            KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {
                onSkipToPrevious()
                true
            }
            else -> eventHandled
        }
        return eventHandled
    }

    /**
     * Each recognised action reads its extras and calls one receiver method. Most actions do
     * nothing when their required extras are missing, and unknown actions are ignored.
     */
    override fun onCustomAction(action: String?, extras: Bundle?) {
        Log.d(LOG_TAG, "onCustomAction")
        var mediaId: Uri
        when (action) {
            "com.bridabex.COMMAND_ADD_HEARMARK_ACTION" -> {
                // Defaults to false when the flag is absent; the value is passed on so the
                // hearmark listener can skip the toast for requests made from the app UI.
                var fromAppUi = false
                if (extras != null && extras.containsKey("com.bridabex.FROM_APP_UI"))
                    fromAppUi = extras.getBoolean("com.bridabex.FROM_APP_UI")
                mReceiver.addHearmark(fromAppUi)
            }


            "com.bridabex.COMMAND_SEEK_FWD_ACTION" -> {
                mReceiver.fastForward()
            }
            "com.bridabex.COMMAND_SEEK_BACK_ACTION" -> {
                mReceiver.rewind()
            }

            "com.bridabex.DEQUEUE" -> {
                if (extras != null && extras.containsKey("com.bridabex.DEQUEUE_ITEM_ID"))
                    mReceiver.dequeue(extras.getLong("com.bridabex.DEQUEUE_ITEM_ID"))
            }
            "com.bridabex.CUSTOM_COMMAND_REORDER" -> {
                if (extras != null && extras.containsKey("com.bridabex.ENQUEUE_MEDIA_ID"))
                    // The key is checked for presence but read as a long array; a missing array
                    // would throw here.
                    mReceiver.reorderQueue(extras.getLongArray("com.bridabex.ENQUEUE_MEDIA_ID")!!)
            }
            "com.bridabex.COMMAND_ENQUEUE" -> {
                // Differs from COMMAND_ENQUEUE_NEXT only in the position used when
                // ENQUEUE_AT_POSITION is absent.
                if (extras != null && extras.containsKey("com.bridabex.ENQUEUE_MEDIA_ID")) {
                    mediaId = Uri.parse(extras.getString("com.bridabex.ENQUEUE_MEDIA_ID"))
                    mReceiver.enqueue(
                        mediaId,
                        extras.getInt(
                            "com.bridabex.ENQUEUE_AT_POSITION",
                            -3
                        )
                    )
                }
            }

            "com.bridabex.COMMAND_PLAYED_QUEUE" -> {
                if (extras != null && extras.containsKey("com.bridabex.ENQUEUE_MEDIA_ID")) {
                    mediaId = Uri.parse(extras.getString("com.bridabex.ENQUEUE_MEDIA_ID"))
                    mReceiver.markPlayed(mediaId)
                }
            }
            "com.bridabex.CUSTOM_COMMAND_REQUEUE" -> {
                // Unlike the enqueue actions, requeue needs an explicit position and does nothing
                // without it.
                if (extras != null && extras.containsKey("com.bridabex.ENQUEUE_MEDIA_ID") &&
                    extras.containsKey("com.bridabex.ENQUEUE_AT_POSITION")
                ) {
                    mediaId = Uri.parse(extras.getString("com.bridabex.ENQUEUE_MEDIA_ID"))
                    mReceiver.requeue(
                        mediaId,
                        extras.getInt("com.bridabex.ENQUEUE_AT_POSITION")
                    )
                }
            }

            "com.bridabex.COMMAND_ENQUEUE_NEXT" -> {
                if (extras != null && extras.containsKey("com.bridabex.ENQUEUE_MEDIA_ID")) {
                    mediaId = Uri.parse(extras.getString("com.bridabex.ENQUEUE_MEDIA_ID"))
                    mReceiver.enqueue(
                        mediaId,
                        extras.getInt(
                            "com.bridabex.ENQUEUE_AT_POSITION",
                            -2
                        )
                    )
                }
            }

            "com.bridabex.CUSTOM_PLAY_STATION" -> {
                if (extras != null && extras.containsKey("com.bridabex.EXTRA_STATION_ID")) {
                    mReceiver.playStation(extras.getLong("com.bridabex.EXTRA_STATION_ID"))
                }
            }
            "com.bridabex.CUSTOM_BINGE_PODCAST" -> {
                if (extras != null && extras.containsKey("com.bridabex.BINGE_PODCAST_ID")) {
                    mReceiver.bingePodcast(extras.getLong("com.bridabex.BINGE_PODCAST_ID"))
                }
            }
            "com.bridabex.CUSTOM_PLAY_QUEUE" -> {
                mReceiver.playQueue()
            }
            "com.bridabex.SET_SKIP_SILENCE" -> {
                if (extras != null && extras.containsKey("com.bridabex.SKIP_SILENCE_SET")) {
                    mReceiver.setSkipSilence(extras.getBoolean("com.bridabex.SKIP_SILENCE_SET"))
                }
            }
            "com.bridabex.SET_PLAYBACK_SPEED" -> {
                if (extras != null && extras.containsKey("com.bridabex.PLAYBACK_SPEED_SET")) {
                    mReceiver.setPlaybackSpeed(extras.getFloat("com.bridabex.PLAYBACK_SPEED_SET"))
                }
            }
            "com.bridabex.COMMAND_START_SLEEP_TIMER" -> {
                // Both the time and the end-of-episode flag must be present, or the timer is not
                // started.
                if (extras != null
                    && extras.containsKey("com.bridabex.SLEEP_TIME")
                    && extras.containsKey("com.bridabex.SLEEP_TIME_END_OF_EPISODE")
                ) {
                    mReceiver.startSleepTimer(
                        extras.getLong("com.bridabex.SLEEP_TIME"),
                        extras.getBoolean("com.bridabex.SLEEP_TIME_END_OF_EPISODE")
                    )
                }
            }
        }
    }

    /**
     * Handles the hold that onMediaButtonEvent detects from repeating DOWN events. Only play/pause
     * or headset hook start voice search, and the returned true is what sets buttonHoldHandled.
     */
    private fun customHandleButtonHold(mediaButtonEvent: Intent): Boolean {
        Log.d(LOG_TAG, "customHandleButtonHold")
        val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) as KeyEvent
        var eventHandled = false
        when (event.action) {
            KeyEvent.ACTION_DOWN -> when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> {
                    startVoiceSearch()
                    eventHandled = true
                }
            }
        }

        return eventHandled
    }

    /**
     * Always returns true on the gesture path, even for dropped events, so the system does not
     * handle them again. Returns the library result only when hearmarks are off or the intent is
     * not ACTION_MEDIA_BUTTON. When media buttons are disabled, the event is consumed with no
     * action.
     */
    override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
        if (mediaButtonEvent == null)
            return false
        var eventHandled = true
        Log.d(LOG_TAG, "--------------------------------")
        Log.d(LOG_TAG, "onMediaButtonEvent")
        Log.d(LOG_TAG, "intent_act: ${mediaButtonEvent.action}")
        Log.d(LOG_TAG, "intent_ext: ${mediaButtonEvent.extras?.toString()}")

        // Read only for logging. The gesture path below reads the key event again from the same
        // intent.
        val keyEvent = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) as KeyEvent
        val eventAction = keyEvent.action
        val actionString = if (eventAction == KeyEvent.ACTION_DOWN) "DOWN" else "UP"
        val keyCode = keyEvent.keyCode
        val keyString = nameForKeyCode(keyCode)

        Log.d(LOG_TAG, "$eventAction ($actionString) $keyCode ($keyString)")
        Log.d(LOG_TAG, "repeatCount: ${keyEvent.repeatCount}")
        Log.d(LOG_TAG, "isLongPress: ${keyEvent.isLongPress}")
        Log.d(LOG_TAG, "----------------")
        val userPrefs = UserPrefHelper.getInstance(mContext)
        if (userPrefs.mediaButtonsEnabled) {
            if (userPrefs.getHearmarksEnabled()) {
                if (mediaButtonEvent.action == Intent.ACTION_MEDIA_BUTTON) {
                    val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) as KeyEvent
                    // True only for a repeating event that arrives with nothing cached, i.e. a
                    // repeat whose initial DOWN was not buffered. Such events are never cached or
                    // counted.
                    val bufferEmpty = event.repeatCount > 0 && eventBuffer.isEmpty()
                    // A held button repeats its key event; a long enough hold is handled once
                    if (tapGestureCount == 0 && event.repeatCount > 0 && !bufferEmpty) {
                        Log.d(LOG_TAG, "${if (buttonHoldHandled) "STALE" else "FRESH"} hold detected")
                        if (event.repeatCount > 25 && !buttonHoldHandled)
                            buttonHoldHandled = customHandleButtonHold(mediaButtonEvent)

                        return true
                    }

                    // A key different from the buffered one is dropped without caching or
                    // counting, so one gesture never mixes keys. With an empty buffer, any key
                    // matches.
                    var bufferMatch = true
                    if (eventBuffer.size > 0) {
                        val code = event.keyCode
                        val firstEvent =
                            eventBuffer[0].getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) as KeyEvent
                        val initialKeyCode = firstEvent.keyCode

                        bufferMatch = code == initialKeyCode
                    }

                    if (bufferMatch) {
                        if (!bufferEmpty) {
                            Log.d(LOG_TAG, "EVENT CACHED")
                            eventBuffer.add(mediaButtonEvent)
                        }

                        // Each release cancels the pending runnable. After a handled hold, the
                        // release ends the gesture without counting a tap. Otherwise it adds a tap
                        // and restarts the 350 ms wait.
                        if (event.action == KeyEvent.ACTION_UP) {
                            tapGestureExpirationHandler.removeCallbacks(processGestureRunnable)
                            if (buttonHoldHandled) {
                                buttonHoldHandled = false
                                clearEventBuffer()
                            } else {
                                tapGestureCount++
                                tapGestureExpirationHandler.postDelayed(
                                    processGestureRunnable,
                                    TAP_GESTURE_WAIT_THRESHOLD_MS
                                )
                            }
                        }
                    }
                } else {
                    eventHandled = standardHandleButtonEvent(mediaButtonEvent)
                }
            } else {
                eventHandled = standardHandleButtonEvent(mediaButtonEvent)
            }
        }

        Log.d(LOG_TAG, "--------------------------------")
        return eventHandled
    }

    /**
     * A single intent goes to standard handling. Otherwise intents are taken in pairs (0,1), (2,3)
     * and so on. Example: four intents with a count of 4 give two toggles for play/pause. With an
     * odd count above one, the last intent is in no pair and is not dispatched.
     */
    private fun processEventBuffer(buffer: ArrayList<Intent>) {
        Log.d(LOG_TAG, "processEventBuffer")
        if (buffer.size == 1)
            standardHandleButtonEvent(buffer[0])
        else {
            for (i in buffer.indices) {
                if (i > 0 && i % 2 == 1) {
                    val matchBuffer = customHandleButtonEventPair(buffer[i - 1], buffer[i])
                    if (!matchBuffer) {
                        // When a pair is not a DOWN followed by an UP of a known key, both intents
                        // fall back to the library handling.
                        standardHandleButtonEvent(buffer[i - 1])
                        standardHandleButtonEvent(buffer[i])
                    }
                }
            }
        }
    }

    /**
     * Only a DOWN followed by an UP counts. The UP intent then carries the command through
     * customHandleButtonEvent.
     */
    private fun customHandleButtonEventPair(downIntent: Intent, upIntent: Intent): Boolean {
        Log.d(LOG_TAG, "customHandleButtonEventPair")

        var eventHandled = false

        val downEvent = downIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) as KeyEvent
        val upEvent = upIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) as KeyEvent

        if (downEvent.action == KeyEvent.ACTION_DOWN) {
            if (upEvent.action == KeyEvent.ACTION_UP)
                eventHandled = customHandleButtonEvent(upIntent)
        }

        return eventHandled
    }

    /**
     * Receives feed-title matches and picks an episode. It tries the first-by-play-order episode
     * of each matching feed in turn, then the latest episode of the first feed. If none is found,
     * it searches episode titles with the raw query.
     */
    inner class FeedCursorCallback : Action1<Cursor?> {
        private val query: String

        constructor(query: String) {
            this.query = query
        }

        override fun call(c: Cursor?) {
            val cursor = c ?: return
            var episodeUri: Uri? = null
            if (cursor.moveToFirst()) {
                // Taken from the first row before the loop advances the cursor, so the
                // latest-episode fallback always uses the first matching feed.
                val feedId = getLongColumn(cursor, "podcasts__id")
                var ep: Episode? = null
                // Example: with three matching feeds where only the second has an episode by play
                // order, the first pass finds none, moveToNext moves to row two, and the loop
                // breaks with that episode.
                do {
                    val epModel = EpisodeModel.get(mContext)
                    // Blocks on the first emission of the inner query, and the inner cursor is
                    // closed whether or not it had a row.
                    ep = epModel.getFirstEpisodeByPlayOrder(getLongColumn(cursor, "podcasts__id")).toBlocking().first().let { c -> (if (c.moveToFirst()) Episode.fromCursor(c) else null).also { ResourceCloser.closeResource(c) } }
                    if (ep == null && cursor.moveToNext())
                        continue
                    break
                } while (true)

                if (ep == null) {
                    val epModel = EpisodeModel.get(mContext)
                    val latestEpCursor = epModel.getLatestEpisodeForShow(feedId).toBlocking().first()
                    // The non-null assertion means a null cursor from the latest-episode query
                    // throws here.
                    if (latestEpCursor!!.moveToFirst())
                        episodeUri = DatabaseContract.buildEpisodeUri(Episode.fromCursor(latestEpCursor).id)

                    ResourceCloser.closeResource(latestEpCursor)
                } else
                    episodeUri = DatabaseContract.buildEpisodeUri(ep.id)
            }

            // Playback starts at position -1, the value also used elsewhere when no start position
            // is given. The outer cursor is closed only after this decision.
            if (episodeUri != null)
                mReceiver.playFromUri(episodeUri, -1, false)
            else {
                val model = LocalSearchModel.create(mContext)

                model.searchForEpisodeTitle(query)
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe(EpisodeCursorCallback(episodeUri))
            }

            ResourceCloser.closeResource(cursor)
        }

        /**
         * Plays the first episode whose title matched, or resumes playback if no URI results. An
         * empty cursor leads to no call on the receiver.
         */
        inner class EpisodeCursorCallback : Action1<Cursor?> {
            private var feedUri: Uri?

            constructor(feedUri: Uri?) {
                this.feedUri = feedUri
            }

            override fun call(c: Cursor?) {
                val cursor = c ?: return
                if (cursor.moveToFirst()) {
                    feedUri = DatabaseContract.buildEpisodeUri(Episode.fromCursor(cursor).id)

                    if (feedUri != null)
                        mReceiver.playFromUri(feedUri as Uri, -1, false)
                    else
                        mReceiver.play()
                }

                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Used only for the debug log. Codes outside the listed media keys, including skip forward and
     * skip backward, show as "?".
     */
    private fun nameForKeyCode(keyCode: Int): String {
        val keyCodeName: String = when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> "KEYCODE_MEDIA_PLAY_PAUSE"
            KeyEvent.KEYCODE_HEADSETHOOK -> "KEYCODE_HEADSETHOOK"
            KeyEvent.KEYCODE_MEDIA_PLAY -> "KEYCODE_MEDIA_PLAY"
            KeyEvent.KEYCODE_MEDIA_PAUSE -> "KEYCODE_MEDIA_PAUSE"
            KeyEvent.KEYCODE_MEDIA_NEXT -> "KEYCODE_MEDIA_NEXT"
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "KEYCODE_MEDIA_PREVIOUS"
            KeyEvent.KEYCODE_MEDIA_STOP -> "KEYCODE_MEDIA_STOP"
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> "KEYCODE_MEDIA_FAST_FORWARD"
            KeyEvent.KEYCODE_MEDIA_REWIND -> "KEYCODE_MEDIA_REWIND"
            else -> "?"
        }

        return keyCodeName
    }

    companion object {
        private const val LOG_TAG = "MediaSessionCallback"

        /**
         * Static so it can be called without a callback instance. The episode comes from the
         * wrapper's current playback info, while posMs and the title come from the caller.
         */
        @JvmStatic
        fun onAddHearmark(context: Context, fromAppUi: Boolean, episodeTitle: String?, posMs: Long) {
            Log.d("MediaSessionCallback", "onAddHearmark")
            // The player releases itself when the clip ends, so no reference is kept.
            val mp = MediaPlayer.create(context.applicationContext, R.raw.triad)
            mp.setOnCompletionListener { it.release() }
            mp.start()
            val activeItem = MediaSessionWrapper.getCurrentPlaybackInfo()
            // The insert runs on a new thread, and the listener receives the new row id on the
            // main thread.
            HearmarksModel.get(context)
                .addHearmark(activeItem.episodeId, posMs, null)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(HearmarkAddedListener(fromAppUi, context, episodeTitle, posMs))
        }

        /**
         * Holds the values needed after the insert, because the asynchronous result carries only
         * the new id.
         */
        class HearmarkAddedListener(
            private val fromAppUi: Boolean,
            private val context: Context,
            private val episodeTitle: String?,
            private val posMs: Long
        ) :
            Action1<Long> {
            override fun call(id: Long) {
                Log.d("MediaSessionCallback", "Hearmark successfully created")
                // The toast is shown only for requests from outside the app UI, such as a triple
                // tap or a custom action without the flag.
                if (!fromAppUi)
                    Toast.makeText(
                        context, "Added a Hearmark for $episodeTitle at ${formatPlayTime(posMs)}", Toast.LENGTH_LONG
                    )
                        .show()

                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // with that action see the position and id.
                val bcIntent = Intent("com.bridabex.android.intent.HEARMARK_ADDED")
                bcIntent.putExtra("play_time_ms", posMs)
                bcIntent.putExtra("hearmark_id", id)
                LocalBroadcastManager.getInstance(context).sendBroadcast(bcIntent)
            }
        }
    }
}
