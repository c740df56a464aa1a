/*
 * Shows one episode per list row and turns taps on the row, its artwork and its overflow menu into
 * events posted on the default EventBus. The adapter calls bind with a cursor on a row. bind
 * builds an Episode, stores it, then calls bindEpisode with alreadySet true so the subclass does
 * not store it again. EpisodeHolder fills its views from that Episode, choosing gray or black text
 * by dismiss reason and showing either total or remaining duration. Click handlers read the stored
 * episode, so a bind or setEpisode must come first, and each event carries the episode plus the
 * art view.
 */
package com.bridabex.android.ui.adapter;

import android.database.Cursor;
import androidx.core.widget.TextViewCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridabex.android.R;
import com.bridabex.android.helper.ViewUtilsKt;
import com.bridabex.android.helper.TextFormatKt;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.model.object.Episode;

/**
 * Acts as the click listener for the whole row and for the popup menu; subclasses supply the art
 * view and fill the views in bindEpisode.
 */
public abstract class EpisodeItemHolder extends CursorRecyclerAdapter.BaseEpisodeHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private Episode episode;

    public static class EpisodeHolder extends EpisodeItemHolder {
        @BindView(R.id.album_art)
        ImageView mAlbumArt;

        @BindView(R.id.episode_title)
        TextView mTitle;

        @BindView(R.id.description)
        TextView mDescription;

        @BindView(R.id.published_at)
        TextView mPublishedAt;

        @BindView(R.id.duration)
        TextView mDuration;

        @BindView(R.id.dash)
        TextView mDash;

        @BindView(R.id.downloaded_status_icon)
        ImageView mDownloadStatus;

        /**
         * When false, artwork taps are ignored instead of posting PodcastArtClickEvent.
         */
        private final boolean playable;

        public EpisodeHolder(View itemView, boolean playable) {
            super(itemView);

            // Runs after super so itemView is set; it fills the annotated fields and attaches
            // onMenuClick and onPodcastArtClick.
            ButterKnife.bind(this, itemView);

            this.playable = playable;
        }

        @Override
        public void bindEpisode(Episode episodeToBind, boolean alreadySet) {
            // Callers other than bind pass false so the episode is stored here; bind passes true
            // because it has already stored it.
            if (!alreadySet) {
                setEpisode(episodeToBind);
            }

            mTitle.setText(episodeToBind.getTitle());
            mDownloadStatus.setImageDrawable(ViewUtilsKt.getStatusIcon(itemView.getContext(),
                    episodeToBind.getDownloadStatus(), false));

            // mDescription is null in layouts without a description view.
            if (mDescription != null) {
                TextFormatKt.safeSetTextHtmlOrHide(mDescription, episodeToBind.getDescription());
            }
            TextFormatKt.formatShortPublishDateWithYear(mPublishedAt, episodeToBind.getPublishedAt());
            // Dismiss reasons 2, 3 and 6 gray out every text view, and any other value, including
            // 0 and 7, uses black. Styles are set on every bind because reused holders would
            // otherwise keep the previous row's look.
            switch (episodeToBind.getDismissReason()) {
                case 2:
                case 3:
                case 6:
                    TextViewCompat.setTextAppearance(mTitle, R.style.Text_Gray_Small_Bold);
                    TextViewCompat.setTextAppearance(mDuration, R.style.Text_Gray_XSmall);
                    TextViewCompat.setTextAppearance(mDash, R.style.Text_Gray_XSmall);
                    TextViewCompat.setTextAppearance(mPublishedAt, R.style.Text_Gray_XSmall);
                    if (mDescription != null) {
                        TextViewCompat.setTextAppearance(mDescription, R.style.Text_Gray_Small);
                    }
                    break;
                default:
                    TextViewCompat.setTextAppearance(mTitle, R.style.Text_Black_Small_Bold);
                    TextViewCompat.setTextAppearance(mDuration, R.style.Text_Black_XSmall);
                    TextViewCompat.setTextAppearance(mDash, R.style.Text_Black_XSmall);
                    TextViewCompat.setTextAppearance(mPublishedAt, R.style.Text_Black_XSmall);
                    if (mDescription != null) {
                        TextViewCompat.setTextAppearance(mDescription, R.style.Text_Black_Small);
                    }
            }

            // Reason 7 shows time left, worked out from duration and progress, instead of the
            // total length.
            if (episodeToBind.getDismissReason() == 7) {
                TextFormatKt.formatDurationRemaining(mDuration, episodeToBind.getDuration(), episodeToBind.getProgress());
            } else {
                TextFormatKt.formatDuration(mDuration, episodeToBind.getDuration());
            }
            // The dash follows the duration's visibility, so it is hidden whenever the duration
            // view is hidden.
            mDash.setVisibility(mDuration.getVisibility());

            // Loads this episode's artwork into the art view, resized to 128.
            ImageHelper
                    .newRequestBuilder(itemView.getContext())
                    .into(mAlbumArt)
                    .from(episodeToBind.getArtworkUrl())
                    .resize(128)
                    .send();
        }

        @Override
        protected ImageView getArtView() {
            return mAlbumArt;
        }

        @OnClick
        public void onMenuClick(View v) {
            PopupMenu menu;
            // In right-to-left layouts the popup is anchored with Gravity.END so it lines up with
            // the button's end edge.
            if (v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                menu = new PopupMenu(v.getContext(), v, Gravity.END);
            } else {
                menu = new PopupMenu(v.getContext(), v);
            }
            menu.inflate(R.menu.menu_episode_overflow);
            menu.setOnMenuItemClickListener(this);

            Menu items = menu.getMenu();

            // Status 1 shows cancel, 0 shows download and 2 shows remove; any other value hides
            // all three.
            int downloadStatus = getEpisode().getDownloadStatus();

            items.findItem(R.id.menuaction_cancel_download).setVisible(downloadStatus == 1);
            items.findItem(R.id.menuaction_download).setVisible(downloadStatus == 0);
            items.findItem(R.id.menuaction_remove_download).setVisible(downloadStatus == 2);

            // Reasons 0 and 7 keep Heard and drop Unheard, and any other reason does the reverse,
            // so exactly one of the two stays.
            if (getEpisode().getDismissReason() != 0 && getEpisode().getDismissReason() != 7) {
                items.removeItem(R.id.menuaction_heard);
            } else {
                items.removeItem(R.id.menuaction_unheard);
            }

            menu.show();
        }

        @OnClick
        protected void onPodcastArtClick() {
            if (playable) {
                postPodcastArtClick();
            }
        }
    }

    public EpisodeItemHolder(View itemView) {
        super(itemView);
        // A tap anywhere on the row reaches onClick and posts EpisodeClickEvent.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Cursor cursor) {
        // The cursor must already be positioned on the row to show.
        setEpisode(Episode.fromCursor(cursor));
        timber.log.Timber.d("New episode %s", episode);
        bindEpisode(episode, true);
    }

    protected void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public Episode getEpisode() {
        return episode;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks the click handled; subscribers tell the chosen action apart by the
        // menu item id.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MenuItemClickEvent(menuItem.getItemId(), episode, getArtView()));
        return true;
    }

    @Override
    public void onClick(View v) {
        postEpisodeClick();
    }

    protected void postEpisodeClick() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new EpisodeClickEvent(episode, getArtView()));
    }

    protected void postPodcastArtClick() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new PodcastArtClickEvent(episode, getArtView()));
    }

    protected abstract ImageView getArtView();

    /**
     * The second argument says whether the episode is already stored in this holder.
     */
    public abstract void bindEpisode(Episode episode, boolean episodeSet);

    /**
     * Posted when a popup menu action is picked, carrying the item id and the episode it applies
     * to.
     */
    public static class MenuItemClickEvent {
        private final int itemId;
        private final Episode episode;
        private final ImageView artView;

        public MenuItemClickEvent(int itemId, Episode episode, ImageView artView) {
            this.itemId = itemId;
            this.episode = episode;
            this.artView = artView;
        }

        public int getItemId() {
            return itemId;
        }

        public Episode getEpisode() {
            return episode;
        }
    }

    /**
     * EpisodeHolder posts this only when it was created playable; subscribers get the art view as
     * well as the episode.
     */
    public static class PodcastArtClickEvent {
        private final Episode episode;
        private final ImageView artView;

        public PodcastArtClickEvent(Episode episode, ImageView artView) {
            this.episode = episode;
            this.artView = artView;
        }

        public Episode getEpisode() {
            return episode;
        }

        public ImageView getArtView() {
            return artView;
        }
    }

    /**
     * Posted for a tap on the row itself.
     */
    public static class EpisodeClickEvent {
        private final Episode episode;
        private final ImageView artView;

        public EpisodeClickEvent(Episode episode, ImageView artView) {
            this.episode = episode;
            this.artView = artView;
        }

        public Episode getEpisode() {
            return episode;
        }
    }
}
