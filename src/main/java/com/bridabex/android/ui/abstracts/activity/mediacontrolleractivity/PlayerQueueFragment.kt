/*
 * Shows the playback queue as a list whose rows can be swiped and reordered, with an empty-state
 * panel when there is nothing to show. A QueueLoader run through the activity's LoaderManager
 * delivers a pair of episode list and now-playing index, and bindView either hands both to
 * PlayerQueueAdapter or swaps in the empty panel. Reloads are triggered by queue-change callbacks
 * (registered only between onStart and onStop), by onResume and by metadata updates that carry a
 * media ID. Playback state and metadata also go straight to the adapter, so the adapter created in
 * onCreate must exist before the view is built or any media callback arrives.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.util.Pair
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.getBitmapFromDrawable
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.data.queue.QueueLoader
import com.bridabex.android.playback.queue.EpisodeQueue
import com.bridabex.android.playback.queue.QueueManager as QueueService
import com.bridabex.android.ui.abstracts.MediaControllerFragment
import com.bridabex.android.event.AuthEvent
import com.bridabex.android.ui.view.recycler.HackLinearLayoutManager
import com.bridabex.android.ui.view.recycler.ZeroChangeAnimator
import com.bridabex.android.ui.view.recycler.decoration.SectionHeaderSpacingDecoration
import com.bridabex.android.ui.view.swipe.Badge
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class PlayerQueueFragment : MediaControllerFragment() {
    companion object Companion {
        @JvmStatic
        @NonNull
        fun newInstance(): PlayerQueueFragment {
            return PlayerQueueFragment()
        }
    }

    @BindView(R.id.queue_recycler)
    internal lateinit var mQueueRecycler: RecyclerView
    @BindView(R.id.queue_empty)
    internal lateinit var mQueueEmpty: ViewGroup

    /**
     * Created in onCreate; because it is lateinit, any media callback or view setup before that
     * point would throw.
     */
    private lateinit var mQueueAdapter: PlayerQueueAdapter

    // Reloads the list whenever the queue service reports a change
    private val mQueueListener = object : QueueService.QueueListener {
        override fun onQueueChanged(newQueue: EpisodeQueue) {
            Timber.d("Queue changed, refreshing loader")
            reloadQueue()
        }

    }

    /**
     * Forwards every playback state change to the adapter without reloading the list.
     */
    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        mQueueAdapter.updatePlaybackState(playbackStateCompat)
    }

    override fun onMetadataUpdated(metadataCompat: MediaMetadataCompat) {
        // Metadata without a media ID only reveals the empty panel; the adapter is not updated and
        // no reload is started.
        if(!metadataCompat.bundle.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)){
            mQueueEmpty.visibility = View.VISIBLE
            return
        }
        mQueueAdapter.updateMetadata(metadataCompat)
        // After the adapter takes the new metadata, the loader is restarted so the list and
        // now-playing index are fetched again.
        reloadQueue()
    }

    private val mQueueLoaderCallbacks = object: LoaderManager.LoaderCallbacks<Pair<List<Episode>, Int>>
    {
        @NonNull
        override fun onCreateLoader(id: Int, @Nullable args: Bundle?): Loader<Pair<List<Episode>, Int>> {
            // Requires the fragment to be attached, since a null context throws here.
            return QueueLoader(context!!)
        }

        override fun onLoadFinished(@NonNull loader: Loader<Pair<List<Episode>, Int>>, data: Pair<List<Episode>, Int>) {
            val list = data.first
            // A null index becomes -1, so with a list of three episodes and no index the adapter
            // receives (list, -1).
            val nowPlayingIndex: Int = data.second ?: -1
            bindView(list, nowPlayingIndex)
        }

        override fun onLoaderReset(@NonNull loader: Loader<Pair<List<Episode>, Int>>) {}
    }

    private fun initQueueUi() {
        mQueueRecycler.layoutManager = HackLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mQueueRecycler.addItemDecoration(SectionHeaderSpacingDecoration(
                R.dimen.double_margin,
                R.dimen.mini_player_height,
                context!!))
        mQueueRecycler.adapter = mQueueAdapter
        mQueueRecycler.itemAnimator = ZeroChangeAnimator()


        // One badge is built and used for both swipe directions below, so both sides show the same
        // remove label and icon.
        val builder = Badge.BadgeBuilder()
        builder.setTextSize(resources.getDimension(R.dimen.small_text_size))
        builder.setBackgroundColor(getColorResource(context!!, android.R.color.white))
        builder.setText(resources.getString(R.string.queue_swipe_remvoe))
        builder.setCornerRadius(resources.getDimension(R.dimen.base_margin))
        builder.setIcon(getBitmapFromDrawable(context!!, R.drawable.ic_swipe_remove))
        builder.setTextColor(getColorResource(context!!, R.color.red))
        builder.setIconPadding(resources.getDimension(R.dimen.quad_margin))
        builder.setIconSize(resources.getDimension(R.dimen.swipe_icon_size))
        val swipeAction = builder.build()
        // The callback gets both the recycler and the adapter, and swiping and dragging to reorder
        // are both switched on.
        val callback = SwipeItemTouchHelperCallback(mQueueRecycler, mQueueAdapter)
        callback.setCanSwipe(true)
        callback.setCanReorder(true)
        callback.setStartAction(swipeAction)
        callback.setEndAction(swipeAction)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(mQueueRecycler)
        // The adapter receives the helper only after it is attached to the recycler.
        mQueueAdapter.setItemTouchHelper(itemTouchHelper)
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so queue changes are heard only while the
        // fragment is started.
        QueueService.getInstance(activity).addUiListener(activity, mQueueListener)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so the list is current even if the queue changed while the
        // listener was removed.
        reloadQueue()
    }

    override fun onStop() {
        super.onStop()
        QueueService.getInstance(activity).removeUiListener(mQueueListener)
    }

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context!!
        // The returned instances are discarded; only the getInstance calls happen here.
        UserPrefHelper.getInstance(context)
        QueueService.getInstance(context)
        mQueueAdapter = PlayerQueueAdapter(context)
    }

    @OnClick(R.id.button_explore)
    fun onShowExploreClick() {
        // Hands the explore event to the event bus
        EventBus.getDefault().post(AuthEvent())
    }

    fun reloadQueue() {
        // Runs the queue loader again with the current callbacks
        activity?.supportLoaderManager?.restartLoader(QueueLoader.loaderId, null, mQueueLoaderCallbacks)
    }

    @Nullable
    override fun onCreateView(@NonNull inflater: LayoutInflater, @Nullable container: ViewGroup?, @Nullable savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val view = inflater.inflate(
                R.layout.fragment_queue,
                container,
                false)
        // Binding must come before initQueueUi, which reads mQueueRecycler.
        ButterKnife.bind(this, view)
        initQueueUi()
        // Starts the queue loader for this screen
        activity?.supportLoaderManager?.initLoader(QueueLoader.loaderId, null, mQueueLoaderCallbacks)
        return view
    }

    /**
     * Drops the recycled rows so every queue row is bound again (MediaControllerPagerAdapter.refreshQueue).
     */
    fun clearViewCache() {
        mQueueRecycler.recycledViewPool.clear()
        mQueueAdapter.notifyDataSetChanged()
    }

    private fun bindView(episodes: List<Episode>?, nowPlayingIndex: Int) {
        // A null list and an empty list are treated alike: the recycler is hidden and the empty
        // panel is shown.
        if( episodes == null || episodes.isEmpty() ) {
            mQueueRecycler.visibility = View.GONE
            mQueueEmpty.visibility = View.VISIBLE
        } else {
            mQueueRecycler.visibility = View.VISIBLE
            mQueueEmpty.visibility = View.GONE
            // The list and index reach the adapter only in this branch, so an empty result leaves
            // the adapter's earlier data in place.
            mQueueAdapter.setData(episodes, nowPlayingIndex)
        }
    }
}
