/*
 * Shows one row per podcast from a cursor, with cover art and a badge for new episodes. Taps and
 * long presses are not handled here; they are posted on the default EventBus as events that carry
 * the holder, for a subscriber to act on. bind reads each row through ShowStore.fromCursor and
 * records the program id for getProgramId.
 */
package com.bridabex.android.ui.filter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.data.ShowStore;
import com.bridabex.android.data.model.Podcast;
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter;
import com.bridabex.android.util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * A specialized CursorRecyclerAdapter for displaying feeds.
 */
class FilteredFeedAdapter extends CursorRecyclerAdapter<FilteredFeedAdapter.ViewHolder> {

    FilteredFeedAdapter() {
        super(ViewHolder.class, R.layout.item_programs);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int itemLayoutType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_programs, parent, false);
        return new ViewHolder(view);
    }

    protected void bindHolder(ViewHolder holder, int position, Cursor cursor) {
        holder.bind(cursor);
    }

    /**
     * Carries the tapped holder, so a subscriber can read its program id and album art view.
     */
    static class ProgramClickEvent {
        final FilteredFeedAdapter.ViewHolder viewHolder;

        ProgramClickEvent(FilteredFeedAdapter.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }

    static class ProgramLongPressEvent {
        final FilteredFeedAdapter.ViewHolder viewHolder;

        ProgramLongPressEvent(FilteredFeedAdapter.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }

    public static class ViewHolder extends CursorRecyclerAdapter.BaseEpisodeHolder {
        @BindView(R.id.album_art) ImageView mAlbumArt;
        @BindView(R.id.count) TextView mNewCount;

        private long programId;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new FilteredFeedAdapter.ProgramClickEvent(FilteredFeedAdapter.ViewHolder.this));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean handled = false;

                    // Returning true consumes the long press, so the click listener does not also
                    // fire for the same gesture.
                    if (v == itemView) {
                        EventBus.getDefault().post(new FilteredFeedAdapter.ProgramLongPressEvent(FilteredFeedAdapter.ViewHolder.this));
                        handled = true;
                    }

                    return handled;
                }
            });
        }

        @Override
        public void bind(Cursor cursor) {
            Podcast program = ShowStore.fromCursor(cursor);

            String coverUrl = program.getImageUrl();
            programId = program.getId();

            // The placeholder is set first, so a recycled holder does not show the previous
            // program's cover while the new one loads.
            mAlbumArt.setImageResource(R.drawable.default_placeholder);
            ImageLoader.with(itemView.getContext())
                    .into(mAlbumArt)
                    .load(coverUrl)
                    .size(256)
                    .start();

            // INVISIBLE, rather than GONE, keeps the badge's space in the layout when the count is
            // zero.
            if (program.getNewEpisodeCount() == 0) {
                mNewCount.setVisibility(View.INVISIBLE);
            } else {
                mNewCount.setVisibility(View.VISIBLE);
                mNewCount.setText(String.valueOf(program.getNewEpisodeCount()));
            }
        }

        public ImageView getAlbumArt() {
            return mAlbumArt;
        }

        /**
         * The value is 0 until bind has run for this holder.
         */
        public long getProgramId() {
            return programId;
        }
    }
}
