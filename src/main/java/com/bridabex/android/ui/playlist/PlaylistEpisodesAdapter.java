/*
 * Shows playlist episodes from a cursor in a RecyclerView, with one row type and one layout for
 * every position. Each row holder reads an Episode from the cursor in bindCursor and fills in text
 * and visibility. It also starts two image loads from the episode image URL, one of which tints
 * its view with a colour taken from the image. User actions are not handled directly: row, art,
 * overflow-menu and play-button clicks are posted on the default EventBus as EpisodeArtworkLoad,
 * ArtworkTarget or ViewHolderPosition events carrying the holder or its art view. The overflow
 * menu appears only after the episode's podcast has been looked up.
 */
package com.bridabex.android.ui.playlist;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter;
import com.bridabex.android.event.ArtworkTarget;
import com.bridabex.android.event.EpisodeArtworkLoad;
import com.bridabex.android.event.ViewHolderPosition;
import com.bridabex.android.glide.ImageColorCacheListener;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.TextFormatKt;
import com.bridabex.android.helper.ViewUtilsKt;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.List;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

public class PlaylistEpisodesAdapter extends CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder> {

    public PlaylistEpisodesAdapter() {
        super(EpisodeBaseHolder.class);
    }

    /**
     * Every row uses type 0, so getLayoutId always receives the same argument.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public CursorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int layoutId = getLayoutId(viewType);
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(layoutId, parent, false);
        // viewType only picks the layout; every row becomes a ReferenceHolder.
        return new ReferenceHolder(view);
    }

    public int getLayoutId(int viewType) {
        return R.layout.item_episode_playlist_ugc;
    }

    /**
     * Shared click behaviour for episode rows: subclasses supply the art view that travels with
     * open events, and the subclass fills in episode when the row is bound.
     */
    abstract class EpisodeBaseHolder extends CursorRecyclerAdapter.CursorViewHolder {
        protected Episode episode;

        protected abstract ImageView getArtView();

        EpisodeBaseHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the row that no child view handles opens the episode.
            itemView.setOnClickListener(v -> postOpenEpisode());
        }

        /**
         * episode is null until bindCursor has run, so these posts depend on the holder having
         * been bound first; postOpenPodcast reads the podcast key from it.
         */
        void postOpenEpisode() {
            EventBus.getDefault().post(new EpisodeArtworkLoad(episode, getArtView()));
        }

        void postOpenPodcast() {
            EventBus.getDefault().post(new ArtworkTarget(episode.getPodcastKey(), getArtView()));
        }
    }

    public class ReferenceHolder extends EpisodeBaseHolder implements PopupMenu.OnMenuItemClickListener {
        ImageView mReferenceArt;
        ImageView mPodcastArt;
        TextView mPodcastTitle;
        TextView mEpisodeTitle;
        TextView mPitch;
        TextView mDescription;
        TextView mDuration;
        TextView mDash;
        TextView mPublishedAt;
        ImageView mDownloadStatus;
        TextView mTags;

        ReferenceHolder(View itemView) {
            super(itemView);
            // Binding must come before the lines below, which use the bound views.
            ButterKnife.bind(this, itemView);
            // This replaces the debouncing listener that binding put on mPodcastArt, so podcast
            // art taps reach postOpenPodcast directly.
            mPodcastArt.setOnClickListener(v-> postOpenPodcast());
            // The pitch view is hidden here, and bindCursor never shows it again.
            mPitch.setVisibility(View.GONE);
        }

        public void onReferenceArtClick() {
            postOpenEpisode();
        }

        public void onPodcastArtClick() {
            postOpenPodcast();
        }

        @Override public void bindCursor(Cursor cursor) {
            // Recycled holders are rebound here, so each view below is set on both branches to
            // avoid showing a previous episode's state.
            episode = Episode.fromCursor(cursor);
            mPodcastTitle.setText(episode.getPodcastTitle());
            mEpisodeTitle.setText(episode.getTitle());
            if(episode.getDescription() == null || episode.getDescription().isEmpty()) {
                mDescription.setVisibility(View.GONE);
            } else {
                mDescription.setVisibility(View.VISIBLE);
                mDescription.setText(episode.getDescription());
            }
            TextFormatKt.formatDuration(mDuration, episode.getDuration());
            // The separator copies whatever visibility formatDuration left on mDuration, so it
            // disappears together with the duration.
            mDash.setVisibility(mDuration.getVisibility());
            TextFormatKt.formatOrdinalPublishDate(mPublishedAt, episode.getPublishedAt());
            final ImageView downloadStatus = mDownloadStatus;
            downloadStatus.setImageDrawable(ViewUtilsKt.getStatusIcon(itemView.getContext(), episode.getDownloadStatus(), true));
            // Resets the reference art before the new load: drops the previous episode's tint and
            // blanks the image until the request completes.
            mReferenceArt.clearColorFilter();
            mReferenceArt.setImageDrawable(new ColorDrawable(Color.GRAY));
            mReferenceArt.setImageBitmap(null);
            ImageHelper.CustomRequestBuilder requestBuilder =
                    ImageHelper.newRequestBuilder(itemView.getContext());
            // Two requests use the same image URL: the first fills the podcast thumbnail without
            // rounded corners, and the second fills the reference art and reports its colour.
            requestBuilder.intoThumbnailView(mPodcastArt);
            requestBuilder.from(episode.getImageUrl());
            requestBuilder.noRoundCorners();

            requestBuilder.send();
            requestBuilder = ImageHelper.newRequestBuilder(itemView.getContext());
            requestBuilder.intoThumbnailView(mReferenceArt);
            requestBuilder.from(episode.getImageUrl());
            requestBuilder.withListener(
                new ImageColorCacheListener(itemView.getContext(), episode.getImageUrl()) {
                    @Override
                    public void onColorLoaded(int color, int darkColor) {
                        Timber.d("Color for %s", episode.getTitle());
                        // Overlay the reference art with the loaded color at high opacity
                        int overlayColor =
                                Color.argb(235, Color.red(color), Color.green(color), Color.blue(color));
                        // Alpha 235 of 255 is about 92% opaque, so a loaded colour of 0xFF3366CC
                        // becomes 0xEB3366CC. setColorFilter applies it with SRC_ATOP, which keeps
                        // the image's shape but almost fully replaces its colours.
                        mReferenceArt.setColorFilter(overlayColor);
                    }
                }
            );
            requestBuilder.send();
            // Tags become one line of hashtags, each followed by a space: ["news", "tech"] gives
            // "#news #tech ".
            if (episode.getTags() != null && episode.getTags().size() > 0) {
                mTags.setVisibility(View.VISIBLE);
                StringBuilder tags = new StringBuilder();
                List<String> tagsList = episode.getTags();
                for (int i = 0; i < tagsList.size(); i++) {
                    tags.append("#").append(tagsList.get(i)).append(" ");
                }
                mTags.setText(tags.toString());
            }
            else {
                // The text is cleared too, so a recycled row keeps no stale tags.
                mTags.setVisibility(View.GONE);
                mTags.setText("");
            }
        }

        public Episode getEpisode() {
            return episode;
        }

        public void onMenuClick(View v) {
            PopupMenu popup;
            // The constructor that takes a gravity exists only from KitKat on; older versions
            // anchor the popup with the default gravity.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popup = new PopupMenu(v.getContext(), v, Gravity.END);
            } else {
                popup = new PopupMenu(v.getContext(), v);
            }
            popup.inflate(R.menu.menu_episode_playlist_overflow);
            popup.setOnMenuItemClickListener(this);
            final Menu menu = popup.getMenu();
            // Download status: 0 = not downloaded, 1 = downloading, 2 = downloaded
            final int status = episode.getDownloadStatus();
            // Exactly one download action is visible for status 0, 1 or 2, and any other status
            // hides all three.
            menu.findItem(R.id.menuaction_cancel_download).setVisible(status == 1);
            menu.findItem(R.id.menuaction_download).setVisible(status == 0);
            menu.findItem(R.id.menuaction_remove_download).setVisible(status == 2);
            final PopupMenu finalPopup = popup;
            // The popup is shown only from the success callback, after follow or unfollow has been
            // chosen from the podcast's follow priority; if the lookup fails, the error is logged
            // and no menu appears.
            PodcastModel.getInstance(itemView.getContext())
                    .getPodcast(episode.getPodcastKey())
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe(podcast -> {
                                menu.findItem(R.id.menuaction_follow).setVisible(!PodcastModel.isFollowedPriority(podcast.getFollowPriority()));
                                menu.findItem(R.id.menuaction_unfollow).setVisible(PodcastModel.isFollowedPriority(podcast.getFollowPriority()));
                                finalPopup.show();
                    }, error ->
                        Timber.e(error, "Error getting podcast with ID %d", episode.getPodcastId())
                    );
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The chosen item id and this holder are posted as an event; returning false leaves
            // the click unconsumed by this listener.
            EventBus.getDefault().post(new ViewHolderPosition(item.getItemId(), this));
            return false;
        }

        @Override
        protected ImageView getArtView() {
            // Open events carry the podcast art as their image view, not the reference art.
            return mPodcastArt;
        }

        public void onPlayItemClick(View v) {
            final int id = v.getId();
            // The play buttons are mapped to the overflow menu's play action ids, so subscribers
            // handle them like the matching menu items; any other view id posts nothing.
            switch (id) {
                case R.id.play_now:
                    EventBus.getDefault().post(new ViewHolderPosition(R.id.menuaction_playnow, this));
                    break;
                case R.id.play_later:
                    EventBus.getDefault().post(new ViewHolderPosition(R.id.menuaction_playlater, this));
                    break;
            }
        }
    }
}
