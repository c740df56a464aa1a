/*
 * Shows the playing episode's description together with a list of chapters and hearmarks in a
 * RecyclerView, or an empty state when there is nothing to show. onStart and onMetadataUpdated
 * parse the metadata's chapter string into mChaptersWithHearmarks. reloadHearmarks then reads the
 * episode's hearmarks through HearmarksModel and merges them into that list with checkForExisting.
 * It hands the merged list to the adapter and calls bindEpisodeUI. Playback updates find the
 * chapter containing the position, reset the previous chapter's progress bar and mark the active
 * chapter. EventBus delivery runs from onStart to onStop, and hearmark events or a CountHolder
 * with count 5 trigger a reload.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.bridabex.android.R
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.disableButton
import com.bridabex.android.helper.showButton
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.model.`object`.Chapter
import com.bridabex.android.model.`object`.Hearmark
import com.bridabex.android.playback.player.ChapterParser
import com.bridabex.android.playback.queue.QueueManager as QueueService
import com.bridabex.android.ui.abstracts.MediaControllerFragment
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.event.CountHolder
import com.bridabex.android.ui.view.recycler.decoration.SectionHeaderSpacingDecoration
import com.bridabex.android.util.SchedulerTransformers

import java.util.ConcurrentModificationException
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerEpisodeFragment : MediaControllerFragment() {

    lateinit var mAddHearmark: Button
    lateinit var mEmptyGroup: LinearLayout
    lateinit var mRecycler: RecyclerView

    private var mContext: Context? = null
    /**
     * Holds Chapter and Hearmark objects in display order, so its indices are used directly as
     * adapter positions. It is replaced on every chapter parse, and checkForExisting appends to it
     * in place and returns this same list.
     */
    private var mChaptersWithHearmarks = ArrayList<Any>()
    private lateinit var mAdapter: PlayerEpisodeInfoAdapter
    /**
     * Set from the last hearmark cursor's row count and stays false until the first reload
     * completes. bindEpisodeUI uses it to choose between the empty state and the list when there
     * is no description.
     */
    private var mHasHearmarks = false

    companion object {
        @JvmStatic
        fun newInstance(): PlayerEpisodeFragment {
            return PlayerEpisodeFragment()
        }
    }

    /**
     * Walks back from the active index to the nearest Chapter strictly before it and zeroes that
     * row's progress bar. For [Chapter A, Hearmark, Chapter B] with index 2, prevIndex 1 is a
     * Hearmark, then prevIndex 0 is A, so A is reset. Index 0 finds nothing.
     */
    private fun clearPreviousChapter(currentChapterIdx: Int) {
        var i = currentChapterIdx
        while (i >= 0) {
            val prevIndex = i - 1
            if (prevIndex != -1 && mChaptersWithHearmarks[prevIndex] is Chapter) {
                // findViewHolderForAdapterPosition gives null for rows not laid out, so an
                // off-screen chapter is skipped, and the break still stops at the nearest chapter.
                if (mRecycler.findViewHolderForAdapterPosition(prevIndex) is PlayerEpisodeInfoAdapter.ChapterViewHolder) {
                    val prevChapterViewHolder =
                        mRecycler.findViewHolderForAdapterPosition(prevIndex) as PlayerEpisodeInfoAdapter.ChapterViewHolder
                    prevChapterViewHolder.mProgressBar.progress = 0
                }

                break
            }
            i--
        }
    }

    private fun bindEmptyState(enableButton: Boolean) {
        mRecycler.visibility = View.GONE
        mEmptyGroup.visibility = View.VISIBLE

        if (enableButton) {
            showButton(mAddHearmark)
        } else {
            disableButton(mAddHearmark)
        }
    }

    /**
     * Checks run in order: no metadata or an advertisement gives the empty state with the button
     * disabled. No description and no hearmarks gives the empty state with the button shown.
     * Anything else shows the list.
     */
    private fun bindEpisodeUI() {
        if (currentMetadata == null) {
            bindEmptyState(false)
            return
        }

        val metadata = currentMetadata ?: return
        val playerEpisodeDescriptionDesc = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)
        if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT)) {
            bindEmptyState(false)
            return
        }

        if (playerEpisodeDescriptionDesc == null && !mHasHearmarks) {
            bindEmptyState(true)
            return
        }

        mEmptyGroup.visibility = View.GONE;
        mRecycler.visibility = View.VISIBLE;

        // May pass a null description when only hearmarks exist.
        mAdapter.setEpisodeDescription(playerEpisodeDescriptionDesc);
    }

    @SuppressLint("WrongConstant")
    override fun onStart() {
        super.onStart()
        // Must stay paired with the unregister in onStop, or events reach a stopped fragment.
        EventBus.getDefault().register(this)

        if (currentMetadata != null) {
            // Chapters are parsed before reloading so the merge can place hearmarks under their
            // chapters. The cast is unchecked.
            mChaptersWithHearmarks = ChapterParser()
                .deserializeChapters(
                    currentMetadata!!.getString(
                        "android.media.metadata.CHAPTERS"
                    )
                ) as ArrayList<Any>
            reloadHearmarks()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = context!!
        QueueService.getInstance(ctx)
        UserPrefHelper.getInstance(ctx)
        AppPrefHelper.getInstance(ctx)
        // Created here because onCreateView and reloadHearmarks both use this lateinit adapter.
        mAdapter = PlayerEpisodeInfoAdapter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHearmarkAddedEvent(event: Event.HearmarkAddedEvent) {
        reloadHearmarks()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHearmarkNoteAddedEvent(event: Event.HearmarkNoteAddedEvent) {
        reloadHearmarks()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerCommandEvent(event: CountHolder) {
        // Only count 5 reloads, which is the value the add-hearmark button posts.
        if (event.count == 5) {
            reloadHearmarks()
        }
    }

    @SuppressLint("WrongConstant")
    fun reloadHearmarks() {
        // Returns early without metadata or before onCreateView has stored mContext.
        val metadata = currentMetadata ?: return

        val cxt = mContext ?: return

        HearmarksModel.getInstance(cxt)
            .getAllHearmarksForEpisode(metadata.getLong("com.bridabex.android.EPISODE_ID"))
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(
                { cursor ->
                    if (cursor != null) {
                        mHasHearmarks = cursor.count > 0
                        // checkForExisting consumes the cursor with moveToNext, so it is closed
                        // only after the merge and the rebind. A null cursor is neither merged nor
                        // closed.
                        mAdapter.setData(checkForExisting(cursor))
                        bindEpisodeUI()
                        IoUtils.closeResource(cursor)
                    }
                }, { throwable ->
                    throw IllegalStateException("Unable to get Hearmarks Cursor: " + throwable.message)
                }
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_episode,
            container,
            false
        )
        // Binds the lateinit views and must run before any of them are touched below.
        ButterKnife.bind(this, view)

        // getContext() may return null here
        context?.let { ctx ->
            mContext = ctx
            mRecycler.adapter = mAdapter
            mRecycler.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            mRecycler.addItemDecoration(
                SectionHeaderSpacingDecoration(
                    R.dimen.base_margin,
                    R.dimen.mini_player_height,
                    ctx
                )
            )
        }

        // Runs before hearmarks load, so it may show the empty state until reloadHearmarks
        // rebinds.
        bindEpisodeUI()
        reloadHearmarks()
        mAddHearmark.setOnClickListener {
            // While registered, this post triggers onPlayerCommandEvent's reload in addition to
            // the direct reload below.
            EventBus.getDefault().post(CountHolder(5))
            reloadHearmarks()
            bindEpisodeUI()
        }

        return view
    }

    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        val playbackPosition = playbackStateCompat.position
        if (mChaptersWithHearmarks.size > 0) {
            for ((i, item) in mChaptersWithHearmarks.withIndex()) {
                if (item is Chapter) {
                    // Start is exclusive and end inclusive. With a chapter spanning 0 to 60000 and
                    // position 30000 it matches, but position 0 matches no chapter. The first
                    // match wins.
                    if (item.startTime < playbackPosition && item.endTime >= playbackPosition) {
                        val idx = i
                        // clear progress of previous chapter
                        clearPreviousChapter(idx)

                        val chapter = item
                        mAdapter.setActiveChapter(chapter)
                        // Relies on list indices equalling adapter positions.
                        mAdapter.notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }

    override fun onMetadataUpdated(metadataCompat: MediaMetadataCompat) {
        val chapterParser = ChapterParser()
        chapterParser.deserializeChapters(metadataCompat.getString("android.media.metadata.CHAPTERS"))
        // Replacing the list drops hearmarks merged earlier, and reloadHearmarks merges them back.
        mChaptersWithHearmarks = chapterParser
            .deserializeChapters(
                metadataCompat.getString("android.media.metadata.CHAPTERS")
            ) as ArrayList<Any>
        bindEpisodeUI()
        reloadHearmarks()
    }

    /**
     * Adds cursor hearmarks that are not yet in the list. With no chapters they are appended.
     * Otherwise each one goes right after the last item of the chapter whose range holds position
     * * 1000. A hearmark outside every chapter is not added.
     */
    private fun checkForExisting(cursor: Cursor): ArrayList<Any> {
        val map: HashMap<Any, Any> = HashMap()
        map.clear()

        mChaptersWithHearmarks.forEach { ch ->
            if (ch is Chapter) {
                // Every chapter shares key -1L, which only records that at least one chapter
                // exists. Hearmark ids keep duplicates from being inserted twice.
                map[-1L] = ch
            } else if (ch is Hearmark) {
                map[ch.id] = ch
            }
        }

        while (cursor.moveToNext()) {
            val hearmark = Hearmark.fromCursor(cursor)
            if (!map.containsKey(hearmark.id)) {
                if (!map.containsKey(-1L)) {
                    // if there are no chapters, just add the hearmark to the end
                    mChaptersWithHearmarks.add(hearmark)
                } else {
                    try {
                        // Each insertion is followed by breaks out of both loops, so this iterator
                        // is not advanced after the list changes. A
                        // ConcurrentModificationException is printed and skips only the current
                        // hearmark.
                        for ((i, item) in mChaptersWithHearmarks.withIndex()) {
                            if (item is Chapter) {
                                val chapter = item
                                // this hearmark is in between these timestamps
                                if ((hearmark.position * 1000 > chapter.startTime) && (hearmark.position * 1000 <= chapter.endTime)) {
                                    // The inclusive upper bound lets j reach size, so a chapter
                                    // with no successor gets the hearmark appended. In the
                                    // example, j=1 is B, giving [A, hearmark, B].
                                    for (j in i + 1..mChaptersWithHearmarks.size) {
                                        if (j == mChaptersWithHearmarks.size) {
                                            // insert at end because no next chapter
                                            mChaptersWithHearmarks.add(j, hearmark)
                                            break
                                        }
                                        if (mChaptersWithHearmarks[j] is Chapter) {
                                            // insert before next chapter
                                            mChaptersWithHearmarks.add(j, hearmark)
                                            break
                                        }
                                    }
                                    break
                                }
                            }
                        }
                    } catch (e: ConcurrentModificationException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        return mChaptersWithHearmarks
    }
}
