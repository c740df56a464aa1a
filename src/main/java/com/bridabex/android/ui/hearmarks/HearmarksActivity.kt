/*
 * Lists episodes that have hearmarks and lets the user play, rename or delete each hearmark. A
 * HearmarksCursorLoader feeds its cursor through mCallbacks into the HearmarkEpisodeAdapter. A
 * content observer on the hearmarks URI restarts that loader whenever the data changes. Taps in
 * the list arrive as EventBus events. Edit mode is held as the adapter's edit hearmark id, with -1
 * meaning no hearmark is being edited, and each change to it is followed by invalidateOptionsMenu
 * so the menu shows or hides the apply item. The observer and the EventBus subscription are active
 * only between onStart and onStop.
 */
package com.bridabex.android.ui.hearmarks

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.Callback
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.ui.abstracts.activity.RecyclerActivity
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter
import com.bridabex.android.event.EpisodeHearmarkPair
import com.bridabex.android.event.FolderIdHolder
import com.bridabex.android.event.HearmarkWrapper
import com.bridabex.android.event.PodcastIdHolder
import com.bridabex.android.event.ShareSheetEvent
import com.bridabex.android.util.SchedulerTransformers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import rx.functions.Action1

class HearmarksActivity : RecyclerActivity() {

    companion object {

        /**
         * Launches this screen from any context with a plain explicit intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, HearmarksActivity::class.java))
        }
    }

    /**
     * Resolved on first use; the cast fails if the adapter is not a HearmarkEpisodeAdapter.
     */
    val mHearmarkAdapter by lazy { listAdapter() as HearmarkEpisodeAdapter }
    /**
     * Loader id 0 is shared with onCreate, onStart and the observer, so each of them starts or
     * restarts this same loader.
     */
    private val mCallbacks = object: LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
            return HearmarksCursorLoader(this@HearmarksActivity)
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
            mHearmarkAdapter.changeCursor(data)
        }

        // Does nothing on reset, so the adapter keeps whatever cursor it last received.
        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }


    // Reloads the hearmarks whenever their content changes
    private val mHearmarksObserver = object : ContentObserver(Handler()) {
        // The one-argument overload forwards to the two-argument one, so both callback forms end
        // in a loader restart.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Restarting drops the current load and creates a fresh HearmarksCursorLoader, whose
            // new cursor reaches the adapter in onLoadFinished.
            supportLoaderManager.restartLoader(0, null, mCallbacks)
        }
    }

    override val screenTitle: String
        get() = "Hearmarks"

    /**
     * Builds a new HearmarkEpisodeAdapter on every read, so mHearmarkAdapter uses listAdapter()
     * rather than this property.
     */
    override val adapter: CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder>
        get() = HearmarkEpisodeAdapter()

    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(this)

    /**
     * Writing -1 leaves edit mode, and the menu rebuild then drops the apply item in
     * onCreateOptionsMenu.
     */
    private fun clearEditMode() {
        mHearmarkAdapter.setEditHearmarkId(-1L)
        invalidateOptionsMenu()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        supportLoaderManager.initLoader(0, null, mCallbacks)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        MenuInflater(this).inflate(R.menu.menu_activity_hearmarks, menu)
        // The apply action stays only while the adapter reports an id other than -1, for example
        // after onEditHearmarkEvent has set one.
        if (mHearmarkAdapter.getItemIdFromCursor() == -1L) {
            menu.removeItem(R.id.menuaction_apply)
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteHearmarkEvent(event: FolderIdHolder) {
        // Confirming starts the removal and leaves edit mode at once without waiting for the
        // result. Cancelling only leaves edit mode.
        DialogHelper.showConfirmationDialog(this, object : Callback {
            override fun run() {
                HearmarksModel.get(this@HearmarksActivity).removeHearmark(
                    event.folderId)
                    .compose(SchedulerTransformers.newThreadToMain<Int>())
                    .subscribe(RemoveHearmarkCallback)
                clearEditMode()
            }
        }, object : Callback {
            override fun run() {
                clearEditMode()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditHearmarkClickEvent(event: HearmarkWrapper) {
        // Inflated with a null root because the view is handed to the dialog rather than attached
        // here.
        val dialogView: View = LayoutInflater.from(this@HearmarksActivity).inflate(R.layout.view_edit_hearmark, null)
        val editText: EditText = dialogView.findViewById(R.id.input)
        val save: Button = dialogView.findViewById(R.id.save)

        // Pre-fills the field with the current description so the user edits the existing text.
        editText.setText(event.hearmark.description)

        DialogHelper.showEditDialog(
                this@HearmarksActivity,
                object : Callback {
                    override fun run() {
                        // The text is read when save runs, so it holds the user's edit, and an
                        // empty field is passed on unchanged.
                        val text = editText.text.toString()

                        HearmarksModel
                                .get(this@HearmarksActivity)
                                .updateHearmarkDescription(event.hearmark.id, text)
                                .compose(SchedulerTransformers.newThreadToMain<Boolean>())
                                .subscribe(UpdateHearmarkCallback, Action1<Throwable> { Timber.e(it, "Hearmark was NOT updated") })
                        clearEditMode()
                    }
                }, object : Callback {
            override fun run() {
                clearEditMode()
            }
        }, editText, dialogView, save)
    }

    /**
     * A true result posts a ShareSheetEvent, while false only logs.
     */
    private object UpdateHearmarkCallback : Action1<Boolean> {
        override fun call(success: Boolean) {
            if (success) {
                EventBus.getDefault().post(ShareSheetEvent())
                Timber.d("Hearmark was updated")
            } else {
                Timber.d("Hearmark was NOT updated")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditHearmarkEvent(event: PodcastIdHolder) {
        // Sets the adapter's edit id to the event's podcastId, and the menu refresh then adds the
        // apply item.
        mHearmarkAdapter.setEditHearmarkId(event.podcastId)
        invalidateOptionsMenu()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Apply only leaves edit mode, and other items return false without reaching super.
            R.id.menuaction_apply -> {
                clearEditMode()
                return true
            }
            else -> return false
        }
    }

    override fun onPause() {
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayHearmarkEvent(event: EpisodeHearmarkPair) {
        val extras = Bundle()
        // The hearmark position is widened to Long and passed under "start_position" for
        // MediaControllerActivity to use when it starts playback.
        extras.putLong("start_position", event.hearmark.position.toLong())
        MediaControllerActivity.playNow(this, event.episode.id, extras)
    }

    override fun onStart() {
        super.onStart()

        // With notifyForDescendants set to true, changes on child URIs of HEARMARKS_URI also
        // trigger a reload. The restart below picks up any change made while the screen was
        // stopped.
        contentResolver.registerContentObserver(DatabaseContract.HEARMARKS_URI, true, mHearmarksObserver)
        EventBus.getDefault().register(this)
        supportLoaderManager.restartLoader(0, null, mCallbacks)
    }

    override fun onStop() {
        super.onStop()

        // Mirrors onStart, so events and content changes that happen while stopped are not
        // received.
        contentResolver.unregisterContentObserver(mHearmarksObserver)
        EventBus.getDefault().unregister(this)
    }

    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        super.onPlaybackStateUpdated(playbackStateCompat)
        // Forwards each playback state to the adapter so the list reflects the current playback.
        mHearmarkAdapter.updatePlaybackState(playbackStateCompat)
    }

    /**
     * Treats any positive result as a removal, and zero or a negative value as nothing removed.
     * Either way it only logs.
     */
    private object RemoveHearmarkCallback : Action1<Int> {
        override fun call(i: Int) {
            if (i > 0) {
                Timber.d("Hearmark was removed")
            } else {
                Timber.d("Hearmark was NOT removed")
            }
        }
    }
}
