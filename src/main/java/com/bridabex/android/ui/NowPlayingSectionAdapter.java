/*
 * Backs the now-playing queue list: it holds the episodes in order, binds each into a single row
 * type, and lets rows be dragged to reorder or swiped to remove. User actions are reported by
 * posting events on the default EventBus (episode clicked, art clicked, item moved, item removed),
 * not through callbacks. New lists arrive through setEpisodes, which animates changes with
 * DiffUtil once the list has content. Dragging needs an ItemTouchHelper supplied through
 * setItemTouchHelper first.
 */
package com.bridabex.android.ui;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridabex.android.R;
import com.bridabex.android.data.model.Episode;
import com.bridabex.android.ui.view.touch.DragSwipeCallbacks;
import com.bridabex.android.util.ButtonBackgrounds;
import com.bridabex.android.util.DurationFormatter;
import com.bridabex.android.util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

class NowPlayingSectionAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DragSwipeCallbacks.OnItemMoveListener, DragSwipeCallbacks.OnItemSwipeListener {
    /**
     * The adapter's own copy of the queue. setEpisodes and the drag and swipe handlers change it
     * in place, and its positions match adapter positions.
     */
    private final List<Episode> episodes = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEpisodeHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEpisodeHolder(parent, viewType);
    }

    public BaseViewHolder createEpisodeHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new EpisodeItemHolder(inflater.inflate(R.layout.item_now_playing_episode, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so createEpisodeHolder always builds an EpisodeItemHolder.
        return 0;
    }

    public void bindEpisodeHolder(BaseViewHolder baseViewHolder, int position) {
        // Holders of any other type are left untouched.
        if (baseViewHolder instanceof EpisodeItemHolder) {
            Episode episode = episodes.get(position);
            EpisodeItemHolder episodeHolder = (EpisodeItemHolder) baseViewHolder;
            // The ids are kept on the holder so its click handlers can post events without looking
            // the episode up again.
            episodeHolder.episodeId = episode.getId();
            episodeHolder.podcastId = episode.getPodcastId();
            episodeHolder.mEpisodeTitle.setText(episode.getTitle());
            ImageLoader.with(episodeHolder.itemView.getContext())
                    .target(episodeHolder.mAlbumArt)
                    .url(episode.getImageUrl())
                    .size(128)
                    .animate(true)
                    .start();

            DurationFormatter
                    .setDuration(episodeHolder.mDuration, episode.getDuration());
            episodeHolder.mDownloadStatusIcon
                    .setImageDrawable(ButtonBackgrounds.getDownloadStatusDrawable(episodeHolder.itemView.getContext(), episode.getDownloadStatus(), true));
        }
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    /**
     * An empty adapter gets a full refresh. Otherwise the diff is computed against the old
     * contents before they are replaced, then applied afterwards, with move detection on. For
     * example, going from [A, B, C] to [A, C] reports one removal at position 1.
     */
    void setEpisodes(List<Episode> newEpisodes) {
        if (episodes.size() > 0) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(newEpisodes, episodes), true);
            episodes.clear();
            episodes.addAll(newEpisodes);
            diffResult.dispatchUpdatesTo(this);
        } else {
            episodes.clear();
            episodes.addAll(newEpisodes);
            notifyDataSetChanged();
        }
    }

    /**
     * During a drag, each step moves the episode in the list at once: from 3 to 1 removes index 3,
     * inserts it at 1 and notifies the move. On drop, from is ignored and the episode now at to is
     * reported with its final position.
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, int from, int to, boolean isDrop) {
        // A negative target is clamped to the top of the list.
        if (to < 0) to = 0;
        if (!isDrop) {
            Episode episode = episodes.remove(from);
            episodes.add(to, episode);
            notifyItemMoved(from, to);
        } else {
            Episode episode = episodes.get(to);
            EventBus.getDefault().post(new MediaControllerActivity.QueueItemMoveEvent(episode.getId(), to));
        }
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The holder's current adapter position is used, so the removed episode and the posted
        // position match the swiped row; direction is not consulted.
        int removedPosition = viewHolder.getAdapterPosition();
        Episode episode = episodes.remove(removedPosition);
        EventBus.getDefault().post(new MediaControllerActivity.QueueItemRemovedEvent(episode.getId(), removedPosition));
        notifyItemRemoved(removedPosition);
    }

    @Override
    public boolean isMovable(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof EpisodeItemHolder;
    }

    @Override
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof EpisodeItemHolder;
    }

    @Override
    public boolean isDraggable(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof EpisodeItemHolder;
    }

    @Override
    public boolean isDropTarget(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof EpisodeItemHolder;
    }

    void setItemTouchHelper(ItemTouchHelper helper) {
        itemTouchHelper = helper;
    }

    /**
     * ButterKnife.bind runs the generated binding, so the subclass fields are filled before its
     * constructor continues.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class EpisodeItemHolder extends BaseViewHolder implements View.OnTouchListener {
        @BindView(R.id.np_album_art)
        ImageView mAlbumArt;

        @BindView(R.id.np_episode_title)
        TextView mEpisodeTitle;

        @BindView(R.id.np_duration)
        TextView mDuration;

        @BindView(R.id.np_downloaded_status_icon)
        ImageView mDownloadStatusIcon;

        @BindView(R.id.action)
        ImageView mActionIcon;

        long episodeId;
        long podcastId;

        /**
         * Besides the ButterKnife listeners, a tap anywhere on the row posts an episode click, and
         * the action icon shows drag handles and starts a drag as soon as it is touched.
         */
        EpisodeItemHolder(View view) {
            super(view);
            view.setOnClickListener(this::onItemClicked);
            mActionIcon.setImageResource(R.drawable.drag_handles);
            mActionIcon.setVisibility(View.VISIBLE);
            mActionIcon.setOnTouchListener(this);
        }

        @OnClick({R.id.np_episode_title, R.id.np_duration, R.id.np_downloaded_status_icon})
        void onItemClicked(View view) {
            EventBus.getDefault().post(new MediaControllerActivity.EpisodeClickEvent(episodeId));
        }

        @OnClick(R.id.action)
        void onHandleClick(View view) {
            // itemTouchHelper must have been set through setItemTouchHelper before this runs.
            itemTouchHelper.startDrag(this);
        }

        @OnClick(R.id.np_album_art)
        void onArtClick(View view) {
            EventBus.getDefault().post(new MediaControllerActivity.EpisodeArtClickEvent(podcastId, mAlbumArt));
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int viewId = view.getId();
            // Returning true consumes the touch on the handle; touches on other views are passed
            // on.
            if (viewId == mActionIcon.getId()) {
                itemTouchHelper.startDrag(this);
                return true;
            }

            return false;
        }
    }

    private static class DiffCallback extends DiffUtil.Callback {
        final List<Episode> oldList;
        final List<Episode> newList;

        /**
         * Takes the new list first and the old list second, the reverse of the field order.
         */
        DiffCallback(List<Episode> newList, List<Episode> oldList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getId() ==
                    newList.get(newItemPosition).getId();
        }

        /**
         * Only id and download status are compared, so a change limited to title, art or duration
         * is not rebound by the diff.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getId() ==
                    newList.get(newItemPosition).getId()
                && oldList.get(oldItemPosition).getDownloadStatus() ==
                    newList.get(newItemPosition).getDownloadStatus();
        }
    }
}
