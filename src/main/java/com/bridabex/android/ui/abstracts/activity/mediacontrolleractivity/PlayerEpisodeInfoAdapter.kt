/*
 * Shows an episode's chapters and hearmarks from one mixed list, followed by an optional
 * description row, in a RecyclerView. getItemViewType picks a row type from each element's class,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder dispatches on the holder's
 * class. Chapter rows read the static playback state in MediaControllerFragment to show progress
 * for whichever chapter was passed to setActiveChapter. Tapping a chapter or hearmark row posts an
 * EpisodeSeekEvent on the default EventBus with that row's stored seek time.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.content.res.ColorStateList
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bridabex.android.R
import com.bridabex.android.helper.formatPlayTime
import com.bridabex.android.helper.safeSetTextHtml
import com.bridabex.android.model.`object`.Chapter
import com.bridabex.android.model.`object`.Hearmark
import com.bridabex.android.ui.abstracts.MediaControllerFragment
import com.bridabex.android.event.EpisodeSeekEvent

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList

class PlayerEpisodeInfoAdapter : RecyclerView.Adapter<PlayerEpisodeInfoAdapter.EpisodeInfoViewHolder>() {

    /**
     * Holds Chapter and Hearmark objects together; any element that is not a Chapter is given the
     * hearmark row type.
     */
    private var chaptersAndHearmarks = ArrayList<Any>()
    private var episodeDescription: String? = null
    private var activeChapter: Chapter? = null

    init {
        // Ids come from getItemId, which returns the position, so an id names a slot rather than a
        // particular chapter or hearmark.
        setHasStableIds(true)
    }

    fun setData(chapterAndHearmarks: ArrayList<Any>) {
        // The caller's list is stored as given, and every row is then redrawn.
        this.chaptersAndHearmarks = chapterAndHearmarks
        notifyDataSetChanged()
    }

    fun setEpisodeDescription(description: String?) {
        this.episodeDescription = description
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        val totalChaptersAndHearmarks = chaptersAndHearmarks.size
        // The description adds one trailing row, e.g. 3 chapters and hearmarks plus a description
        // gives 4 rows, with the description at position 3.
        return if (episodeDescription != null) totalChaptersAndHearmarks + 1 else totalChaptersAndHearmarks
    }

    /**
     * With an empty list, position 0 is the description row, which getItemCount only reports when
     * a description is set.
     */
    override fun getItemViewType(position: Int): Int {
        // The description comes after all chapters and hearmarks
        if (chaptersAndHearmarks.isEmpty() || position == chaptersAndHearmarks.size) {
            return TYPE_DESCRIPTION
        }
        val type = chaptersAndHearmarks[position]
        return if (type is Chapter) TYPE_CHAPTER else TYPE_HEARMARK
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeInfoViewHolder {
        return when (viewType) {
            TYPE_HEARMARK -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chapters_hearmark, parent, false)
                HearmarkViewHolder(view)
            }
            TYPE_CHAPTER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false)
                ChapterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_player_episode_description, parent, false)
                DescriptionViewHolder(view)
            }
        }
    }

    fun setActiveChapter(chapter: Chapter) {
        activeChapter = chapter
        // Redrawing every row lets both the old and the new active chapter update their progress
        // and time display.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: EpisodeInfoViewHolder, position: Int) {
        when (holder) {
            is DescriptionViewHolder -> {
                if (episodeDescription != null) {
                    // The description row binds only when text is present.
                    holder.bindView(episodeDescription as String)
                }
            }
            is ChapterViewHolder -> {
                val item = chaptersAndHearmarks[position]
                holder.bindView(item, position, activeChapter)
            }
            is HearmarkViewHolder -> {
                val item = chaptersAndHearmarks[position]
                holder.bindView(item, position)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Position doubles as the stable id.
        return position.toLong()
    }

    abstract class EpisodeInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class HearmarkViewHolder(itemView: View) : EpisodeInfoViewHolder(itemView) {
        private var seekTime = 0L

        @BindView(R.id.hearmark_text) lateinit var mHearmarkText: TextView
        @BindView(R.id.header) lateinit var mHeader: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        fun bindView(item: Any?, position: Int) {
            // Anything other than a Hearmark leaves the row's views as the recycled holder last
            // set them.
            val hearmark = if (item !is Hearmark) null else item
            if (hearmark != null) {
                // The header is shown only on the list's first row, so "HearMarks" appears only
                // when a hearmark comes first.
                if (position == 0) {
                    mHeader.visibility = View.VISIBLE
                    mHeader.text = "HearMarks"
                } else {
                    mHeader.visibility = View.GONE
                }
            }

            val episodeFinishTime = MediaControllerFragment.currentMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            if (hearmark!= null) {
                // The hearmark position is scaled by 1000, e.g. 90 becomes 90000, and kept for the
                // click handler.
                seekTime = hearmark.position.toLong() * 1000
                // Falls back to the formatted seek time when the hearmark has no description.
                if (hearmark.description != null) mHearmarkText.text = hearmark.description else mHearmarkText.text = formatPlayTime(seekTime).toString()
            }
        }

        @OnClick(R.id.hearmark_container)
        fun onHearmarkClicked() {
            // Posts the seek time from the last bind, narrowed to Int.
            EventBus.getDefault().post(EpisodeSeekEvent(seekTime.toInt()))
        }

    }

    class ChapterViewHolder(itemView: View) : EpisodeInfoViewHolder(itemView) {
        private var seekTime = 0L

        @BindView(R.id.chapter_text) lateinit var mChapterText: TextView
        @BindView(R.id.time_stamp) lateinit var mTimeStamp: TextView
        @BindView(R.id.progressBar) lateinit var mProgressBar: ProgressBar
        @BindView(R.id.header) lateinit var mHeader: TextView
        private var playbackPosition = 0L
        private var isCurrentChapter = false
        private var chapterDuration = 0L
        private var chapterCountDown = 0L

        init {
            ButterKnife.bind(this, itemView)
        }

        @OnClick(R.id.chapter_container)
        fun onChapterClicked() {
            EventBus.getDefault().post(EpisodeSeekEvent(seekTime.toInt()))
        }

        fun bindView(item: Any?, position: Int, activeChapter: Chapter?) {
            val chapter = if (item !is Chapter) null else item
            if (chapter != null) {
                if (position == 0) {
                    mHeader.visibility = View.VISIBLE
                    mHeader.text = "Chapters"
                } else {
                    mHeader.visibility = View.GONE
                }
                // Uses equals against the active chapter, so a null active chapter makes no row
                // current.
                isCurrentChapter = chapter == activeChapter
            }
            mProgressBar.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.blue))

            val episodeFinishTime = MediaControllerFragment.currentMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            val mediaController = MediaControllerFragment.currentPlaybackState
            if (mediaController != null) {
                // Without a playback state, playbackPosition keeps the value from this holder's
                // previous bind.
                playbackPosition = mediaController.position
            }

            if (chapter != null ) {
                if (chapter.title != null) {
                    mChapterText.text = chapter.title
                }
                // Progress is reset first so a recycled non-current row never shows a stale bar.
                chapterDuration = chapter.endTime - chapter.startTime
                mProgressBar.progress = 0

                if (isCurrentChapter) {
                    // The bar spans the chapter, e.g. start 60000, end 180000 and playback at
                    // 90000 give max 120000 and progress 30000.
                    mProgressBar.max = chapter.endTime.toInt() - (chapter.startTime).toInt()
                    mProgressBar.progress = playbackPosition.toInt() - chapter.startTime.toInt()
                    // Same example: 120000 minus 30000 leaves 90000, shown with a leading minus as
                    // time remaining.
                    chapterCountDown = chapterDuration - (playbackPosition - chapter.startTime)
                    mTimeStamp.text = "-${formatPlayTime(chapterCountDown)}"
                } else {
                    // Rows that are not current show the chapter's full length instead of a
                    // countdown.
                    mTimeStamp.text = formatPlayTime(chapterDuration)
                }
                // Clicking the row seeks to the chapter's start.
                seekTime = chapter.startTime
            }
        }
    }

    class DescriptionViewHolder(itemView: View) : EpisodeInfoViewHolder(itemView) {

        @BindView(R.id.episode_description) lateinit var mDescription: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        fun bindView(description: String) {
            // The description text goes through the safeSetTextHtml helper rather than being set
            // directly on the TextView.
            mDescription.safeSetTextHtml(description)
        }
    }

    companion object {

        /**
         * Row type codes used by getItemViewType; onCreateViewHolder treats any value other than
         * the hearmark and chapter codes as a description row.
         */
        private val TYPE_HEARMARK = 0
        private val TYPE_CHAPTER = 1
        private val TYPE_DESCRIPTION = 2
    }

}
