/*
 * Fills the recommended-episode list of the landing dialog from a cursor of episodes. Each row
 * inflates item_show_episode into an EpisodeHolder. When a row is bound, BaseEpisodeHolder turns
 * the cursor row into an Episode with EpisodeStore.fromCursor and passes it to
 * EpisodeHolder.bind(Episode), which writes the title, description, duration, publish date and
 * new-episode marker into the views. There is only one view type and one layout.
 */
package com.bridabex.android.ui.dialogs.landing;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.util.DurationFormatter;
import com.bridabex.android.data.EpisodeStore;
import com.bridabex.android.data.model.Episode;
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter;
import com.bridabex.android.ui.view.DividerItemDecoration;

class LandingAdapter extends CursorRecyclerAdapter {
    /**
     * Stored from the constructor, but rows inflate from the parent view's context instead.
     */
    Context context;

    abstract class BaseEpisodeHolder extends BaseHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * Replaced each time bind(Cursor) runs, so a recycled holder refers to the row it was last
         * bound to.
         */
        private Episode episode;

        BaseEpisodeHolder(View view) {
            super(view);
            // The holder itself receives clicks on the whole row view.
            view.setOnClickListener(this);
        }

        public abstract void bind(Episode episode);

        @Override
        public void bind(Cursor cursor) {
            // Reads whichever row the cursor currently points at and keeps the Episode before
            // handing it to the subclass.
            this.episode = EpisodeStore.fromCursor(cursor);
            bind(this.episode);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every menu item is consumed without any action.
            return true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEpisodeHolder(parent, viewType);
    }

    LandingAdapter(Context context) {
        super(BaseHolder.class);
        this.context = context;
    }

    public CursorRecyclerAdapter.CursorViewHolder createEpisodeHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false));
    }

    // Single view type; the cursor position is restored before returning.
    @Override
    public int getItemViewType(int position) {
        int previousPosition = this.cursor.getPosition();
        this.cursor.moveToPosition(position);
        this.cursor.moveToPosition(previousPosition);
        return 1;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_show_episode;
    }

    abstract class BaseHolder extends CursorRecyclerAdapter.CursorViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }
    }

    class EpisodeHolder extends BaseEpisodeHolder implements DividerItemDecoration.EpisodeBindable, DividerItemDecoration.MenuAware {
        @BindView
        TextView mDash;
        @BindView
        TextView mDescription;
        @BindView
        TextView mDuration;
        @BindView
        View mMenu;
        @BindView
        ImageView mNewEpisodeIcon;
        @BindView
        TextView mPublishedAt;
        @BindView
        TextView mTitle;

        EpisodeHolder(View itemView) {
            super(itemView);
            // The fields must be filled here before mMenu is touched. The menu view is then GONE
            // for every row.
            ButterKnife.bind(this, itemView);
            this.mMenu.setVisibility(8);
        }

        @Override
        public void bind(Episode episode) {
            // A play status of 0 shows the new-episode icon; any other value hides it.
            boolean isNewEpisode = episode.getPlayStatus() == 0;
            this.mNewEpisodeIcon.setVisibility(isNewEpisode ? 0 : 8);
            this.mTitle.setText(episode.getTitle());
            DurationFormatter.setText(this.mDescription, episode.getDescription());
            DurationFormatter.setDurationSeconds(this.mDuration, episode.getDuration());
            // The dash copies whatever visibility DurationFormatter left on the duration view, so
            // it appears only next to a shown duration.
            this.mDash.setVisibility(this.mDuration.getVisibility());
            DurationFormatter.setText(this.mPublishedAt, episode.getPublishedAt());
        }
    }
}
