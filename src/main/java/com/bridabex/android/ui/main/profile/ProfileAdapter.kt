/*
 * Builds the rows of a profile screen as a RecyclerView adapter and turns row taps into EventBus
 * events. An ordered list of row-type ints is rebuilt from a fixed default order whenever the
 * playlist or hearmarks flag changes, and adapter positions index straight into that list.
 * onCreateViewHolder inflates one layout per row type, and each clickable holder attaches a click
 * listener that posts a matching empty event to the default EventBus. Only the shows row carries
 * data: setShowCount stores the count and refreshes that row, which onBindViewHolder then writes
 * into its text view.
 */
package com.bridabex.android.ui.main.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bridabex.android.R
import org.greenrobot.eventbus.EventBus

class ProfileAdapter : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {

    /**
     * These ints serve both as the values stored in the display list and as RecyclerView view
     * types.
     */
    companion object {
        private const val SHOWS = 0
        private const val DOWNLOADS = 1
        private const val HISTORY = 2
        private const val PLAYLIST = 3
        private const val SMART_FOLDERS = 4
        private const val SPACER = 5
        private const val HEARMARKS = 6
        private const val SETTINGS = 7

        /**
         * The order of this list fixes the on-screen row order, because every rebuild starts from
         * it.
         */
        private val DEFAULT_DISPLAY_SET = listOf(SHOWS, DOWNLOADS, HISTORY, PLAYLIST, SMART_FOLDERS, HEARMARKS, SETTINGS)
    }

    private var mShowCount = 0
    private var mHearmarksEnabled = false
    private var mAllowPlaylistAccess = false

    /**
     * Index i of this list is adapter position i, and its value is that row's view type.
     */
    private val mDisplaySet = ArrayList<Int>()

    /**
     * Both flags start false, so the first list is SHOWS, DOWNLOADS, HISTORY, SMART_FOLDERS,
     * SETTINGS, which is five rows.
     */
    init {
        reloadDisplayItems()
    }

    /**
     * Rebuilding from the default and then removing disabled rows keeps the default order,
     * whatever order the toggles were called in. On a list of Int, remove takes the element, not
     * an index.
     */
    private fun reloadDisplayItems() {
        mDisplaySet.clear()
        mDisplaySet.addAll(DEFAULT_DISPLAY_SET)

        if (!mHearmarksEnabled) {
            mDisplaySet.remove(HEARMARKS)
        }

        if (!mAllowPlaylistAccess) {
            mDisplaySet.remove(PLAYLIST)
        }

        // Removing or restoring a row shifts the positions of the rows after it, so the whole set
        // is refreshed rather than a single item.
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when the type is not in the list.
     */
    private fun defaultIndexForType(viewType: Int): Int {
        return mDisplaySet.indexOf(viewType)
    }

    fun displayPlaylist(enabled: Boolean) {
        mAllowPlaylistAccess = enabled
        reloadDisplayItems()
    }

    fun displayHearmarks(enabled: Boolean) {
        mHearmarksEnabled = enabled
        reloadDisplayItems()
    }

    /**
     * SHOWS is never removed and comes first in the default, so this targets position 0. Because
     * only the two-argument onBindViewHolder is overridden, the payload leads to a full rebind of
     * that row.
     */
    internal fun setShowCount(showCount: Int) {
        mShowCount = showCount
        notifyItemChanged(defaultIndexForType(SHOWS), showCount)
    }

    override fun getItemCount(): Int {
        return mDisplaySet.size
    }

    override fun getItemViewType(position: Int): Int {
        if (position >= mDisplaySet.size) {
            // Positions at or past the end have no row type, so the adapter fails loudly instead
            // of returning a wrong type.
            throw IllegalStateException("Invalid position")
        }
        return mDisplaySet[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            SHOWS -> ShowsViewHolder(inflater.inflate(R.layout.item_profile_shows, parent, false))
            DOWNLOADS -> DownloadsViewHolder(inflater.inflate(R.layout.item_profile_downloads, parent, false))
            HISTORY -> HistoryViewHolder(inflater.inflate(R.layout.item_profile_history, parent, false))
            PLAYLIST -> PlaylistViewHolder(inflater.inflate(R.layout.item_profile_playlist, parent, false))
            SMART_FOLDERS -> SmartFoldersViewHolder(inflater.inflate(R.layout.item_profile_folders, parent, false))
            HEARMARKS -> HearmarksViewHolder(inflater.inflate(R.layout.item_profile_hearmarks, parent, false))
            SPACER -> SpacerViewHolder(inflater.inflate(R.layout.item_profile_spacer, parent, false))
            SETTINGS -> SettingsViewHolder(inflater.inflate(R.layout.item_profile_settings, parent, false))
            else -> NullViewHolder(inflater.inflate(R.layout.item_profile_null, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the shows row has dynamic content. Every other row is a static layout that needs no
        // binding.
        when (getItemViewType(position)) {
            SHOWS -> (holder as ShowsViewHolder).bindView(mShowCount)
        }
    }

    //region Open profile subscreen events

    class OpenSubscriptionsEvent

    class OpenPlaylistEvent

    class OpenSettingsEvent

    class OpenHistoryEvent

    class OpenSmartFoldersEvent

    class OpenDownloadsActivityEvent

    class OpenHearmarksEvent

    //endregion

    //region view holders

    abstract class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class ShowsViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        @BindView(R.id.count)
        lateinit var mShowCount: TextView

        init {
            itemView.setOnClickListener(ShowsClickListener)
        }

        /**
         * The bound view must be non-null here. If it is accessed before binding, lateinit throws.
         */
        fun bindView(showCount: Int) {
            mShowCount.text = showCount.toString()
        }

        /**
         * A single object serves every shows holder, and each tap posts a new event. The event
         * carries no data, because its class alone names the screen to open.
         */
        private object ShowsClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(OpenSubscriptionsEvent())
            }
        }
    }

    class DownloadsViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(DownloadsClickListener)
        }

        private object DownloadsClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(OpenDownloadsActivityEvent())
            }
        }
    }

    class PlaylistViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(PlaylistClickListener)
        }

        private object PlaylistClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(OpenPlaylistEvent())
            }
        }
    }

    class HistoryViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(HistoryClickListener)
        }

        private object HistoryClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(OpenHistoryEvent())
            }
        }
    }

    class SmartFoldersViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(SmartFoldersClickListener)
        }

        private object SmartFoldersClickListener: View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(OpenSmartFoldersEvent())
            }
        }
    }

    /**
     * A spacer holder has no listener, so taps on it post nothing.
     */
    class SpacerViewHolder internal constructor(itemView: View) : ViewHolder(itemView)

    class HearmarksViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(HearmarksClickListener)
        }

        private object HearmarksClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(OpenHearmarksEvent())
            }
        }
    }

    class SettingsViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(SettingsClickListener)
        }

        private object SettingsClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(OpenSettingsEvent())
            }
        }
    }

    /**
     * Backs the fallback branch in onCreateViewHolder. It has no listener and no data.
     */
    class NullViewHolder internal constructor(view: View) : ViewHolder(view)

    //endregion
}
