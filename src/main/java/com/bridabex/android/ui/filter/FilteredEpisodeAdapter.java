/*
 * Lists episodes from a cursor and inserts a heading row before the first episode of each
 * publication-date bucket: Today, Yesterday, This Week, Last Week, This Month, Last Month and
 * Older. changeCursor rebuilds sectionTitles, which maps adapter positions to headings.
 * getItemCount, getItemViewType, getItemId and onBindViewHolder all read that map, and
 * toCursorPosition removes the heading rows to find the cursor row for an adapter position. The
 * date boundaries are worked out once, when the adapter is constructed. Swiping an episode toward
 * the start marks it heard, and swiping toward the end adds it to the queue; each swipe also posts
 * an event on the default EventBus.
 */
package com.bridabex.android.ui.filter;

import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.data.EpisodeStore;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helpers.CursorUtils;
import com.bridabex.android.helpers.Schedulers;
import com.bridabex.android.playback.queue.QueueManager;
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter;
import com.bridabex.android.ui.adapter.EpisodeItemHolder;
import com.bridabex.android.ui.view.ItemSpacingDecoration;
import com.bridabex.android.ui.view.swipe.DragSwipeCallbacks;
import com.bridabex.android.util.CalendarUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * A {@link com.bridabex.android.ui.adapter.CursorRecyclerAdapter} subclass that provides headings between episodes depending on when
 * they're published.
 */
public class FilteredEpisodeAdapter extends CursorRecyclerAdapter<CursorRecyclerAdapter.BaseEpisodeHolder>
        implements DragSwipeCallbacks.OnItemMoveListener, DragSwipeCallbacks.OnItemSwipeListener {
    /**
     * Keys are the adapter positions of heading rows and the values are the heading texts. A key
     * is the cursor row plus the number of headings already added, because each earlier heading
     * pushes the rows after it down by one.
     */
    protected HashMap<Integer, String> sectionTitles = new HashMap<>();
    /**
     * When true, buildSectionTitles stops scanning at the first row that gets the Older heading.
     */
    protected boolean olderLimited = false;
    /**
     * All six boundaries are set once in initBoundaries from the clock at construction time, and
     * nothing here recomputes them.
     */
    protected final Calendar todayStart = Calendar.getInstance();
    protected final Calendar yesterdayStart = Calendar.getInstance();
    protected final Calendar weekStart = Calendar.getInstance();
    protected final Calendar lastWeekStart = Calendar.getInstance();
    protected final Calendar monthStart = Calendar.getInstance();
    protected final Calendar lastMonthStart = Calendar.getInstance();

    public FilteredEpisodeAdapter() {
        super(BaseSectionHolder.class, R.layout.item_episode);

        initBoundaries();
    }

    /**
     * Only buildSectionTitles reads this flag, so a change takes effect on the next non-empty
     * changeCursor.
     */
    public void setOlderLimited(boolean olderLimited) {
        this.olderLimited = olderLimited;
    }

    private void initBoundaries() {
        CalendarUtils.clearTime(todayStart);

        yesterdayStart.add(Calendar.DAY_OF_YEAR, -1);
        CalendarUtils.clearTime(yesterdayStart);

        // Moves to the locale's first day of the current week, for example the Sunday or the
        // Monday on or before today.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        CalendarUtils.clearTime(weekStart);

        // Uses weekStart's first day of the week, then goes back one week, so this marks the start
        // of the previous week.
        lastWeekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        lastWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
        CalendarUtils.clearTime(lastWeekStart);

        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        CalendarUtils.clearTime(monthStart);

        // The day is set to 1 before a month is subtracted, so the result is always the first of
        // the previous month. For example, 31 March becomes 1 March and then 1 February, instead
        // of depending on how 31 February would roll.
        lastMonthStart.set(Calendar.DAY_OF_MONTH, 1);
        lastMonthStart.add(Calendar.MONTH, -1);
        CalendarUtils.clearTime(lastMonthStart);
    }

    @Override
    public CursorRecyclerAdapter.BaseEpisodeHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CursorRecyclerAdapter.BaseEpisodeHolder holder;

        // View type 0 is a heading row and any other type is an episode, matching the values
        // returned by getItemViewType.
        switch (viewType) {
            case 0:
                View sectionView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter_header, viewGroup, false);
                holder = new SectionHolder(sectionView);
                break;
            default:
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_episode, viewGroup, false);
                holder = new EpisodeItemHolder.EpisodeHolder(itemView, true);
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(CursorRecyclerAdapter.BaseEpisodeHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                ((SectionHolder) holder).bindHeading(sectionTitles.get(position));
                break;
            default:
                // Example: with headings at positions 0 and 3, position 4 has two headings at or
                // before it, so it maps to cursor row 2.
                mCursor.moveToPosition(toCursorPosition(position));
                holder.bind(mCursor);
                break;
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // A null or empty cursor leaves the old titles in place, but getItemCount returns 0 in
        // that case, so no rows are shown.
        if (null != cursor && cursor.getCount() > 0) {
            // The titles are built before the superclass takes the cursor, so the section map
            // already matches the new data.
            buildSectionTitles(cursor);
        }

        super.changeCursor(cursor);
    }

    protected void buildSectionTitles(Cursor cursor) {
        sectionTitles.clear();
        // The current position is saved so the scan below can return the cursor to where it was.
        int lastViewed = cursor.getPosition();

        cursor.moveToFirst();

        boolean olderAdded = false;

        // The do-while loop is sound because this method is only reached with a non-empty cursor
        // after moveToFirst. Each row is tested against the boundaries from newest to oldest, and
        // the containsValue check lets each heading appear once. Example: rows published today,
        // today and yesterday give Today at key 0+0=0 and Yesterday at key 2+1=3.
        do {
            long date = CursorUtils.getLong(cursor, "episodes_published_at");

            Calendar episodeDate = Calendar.getInstance();
            episodeDate.setTimeInMillis(date);
            episodeDate.setTimeZone(TimeZone.getDefault());

            // after() is strict, so an episode published exactly at a boundary falls into the next
            // older bucket.
            if (episodeDate.after(todayStart)) {
                if (!sectionTitles.containsValue("Today")) {
                    sectionTitles.put(cursor.getPosition() + sectionTitles.size(), "Today");
                }
            } else if (episodeDate.after(yesterdayStart)) {
                if (!sectionTitles.containsValue("Yesterday")) {
                    sectionTitles.put(cursor.getPosition() + sectionTitles.size(), "Yesterday");
                }
            } else if (episodeDate.after(weekStart)) {
                if (!sectionTitles.containsValue("This Week")) {
                    sectionTitles.put(cursor.getPosition() + sectionTitles.size(), "This Week");
                }
            } else if (episodeDate.after(lastWeekStart)) {
                if (!sectionTitles.containsValue("Last Week")) {
                    sectionTitles.put(cursor.getPosition() + sectionTitles.size(), "Last Week");
                }
            } else if (episodeDate.after(monthStart)) {
                if (!sectionTitles.containsValue("This Month")) {
                    sectionTitles.put(cursor.getPosition() + sectionTitles.size(), "This Month");
                }
            } else if (episodeDate.after(lastMonthStart)) {
                if (!sectionTitles.containsValue("Last Month")) {
                    sectionTitles.put(cursor.getPosition() + sectionTitles.size(), "Last Month");
                }
            } else {
                if (!sectionTitles.containsValue("Older")) {
                    sectionTitles.put(cursor.getPosition() + sectionTitles.size(), "Older");

                    if (olderLimited) {
                        olderAdded = true;
                    }
                }
            }

            if (olderAdded) {
                break;
            }
        } while (cursor.moveToNext());

        // put back the cursor in its original position after iterating over the data
        cursor.moveToPosition(lastViewed);
    }

    @Override
    public int getItemCount() {
        // With no rows there are no heading rows either, even if stale titles remain in the map.
        if (null == mCursor || 0 == mCursor.getCount())
            return 0;

        // we add the number of sections
        return mCursor.getCount() + sectionTitles.size();
    }

    @Override
    public long getItemId(int position) {
        // Heading rows get ids -1, -2 and so on, following the HashMap's key order, so each
        // heading has its own id that differs from the others.
        long index = 1;
        for (Integer sectionIndex : sectionTitles.keySet()) {
            if (position == sectionIndex) {
                return 0 - index;
            }

            index++;
        }

        return super.getItemId(toCursorPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return sectionTitles.containsKey(position) ? 0 : 1;
    }

    @Override
    public int getLayoutForViewType(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.item_filter_header;
            default:
                return R.layout.item_episode;
        }
    }

    /**
     * Counts the headings whose key is at or before the position and subtracts that count; this is
     * only meaningful for episode positions.
     */
    private int toCursorPosition(int forPosition) {
        int offset = 0;

        for (Integer sectionIndex : sectionTitles.keySet()) {
            if (forPosition >= sectionIndex)
                offset++;
        }

        return forPosition - offset;
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition, boolean animated) {
        // unused
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder holder, int direction) {
        // isSwipeEnabled allows only EpisodeHolder rows to be swiped, so the swiped holder here is
        // an EpisodeHolder.
        EpisodeItemHolder.EpisodeHolder episodeHolder = (EpisodeItemHolder.EpisodeHolder) holder;

        switch (direction) {
            case ItemTouchHelper.START:
                // The store result or error is only logged; the row is refreshed and the event is
                // posted straight away, without waiting for the store call to finish.
                EpisodeStore.getInstance(holder.itemView.getContext()).markAsHeard(episodeHolder.getEpisode().getId())
                        .compose(Schedulers.backgroundToMain())
                        .subscribe(result -> timber.log.Timber.d("Result %s", result),
                                throwable -> timber.log.Timber.e(throwable, "Error in swipe to mark as heard"));
                // Rebinding the row brings a swiped item back into view instead of leaving it
                // dismissed.
                notifyItemChanged(episodeHolder.getAdapterPosition());
                EventBus.getDefault().post(new EpisodeHeardEvent(episodeHolder.getEpisode().getId()));
                break;
            case ItemTouchHelper.END:
                QueueManager.getInstance(BridaBexApp.getAppContext())
                        .addToQueue(DatabaseContract.buildEpisodeUri(episodeHolder.getEpisode().getId()), -3, false);
                notifyItemChanged(episodeHolder.getAdapterPosition());
                // Listeners receive a bare event with no episode id and must reload the queue
                // themselves.
                EventBus.getDefault().post(new QueueChangedEvent());
                break;
        }
    }

    @Override
    public boolean isSwipeEnabled(RecyclerView.ViewHolder viewHolder) {
        // Heading rows are excluded, so only episodes respond to swipes.
        return viewHolder instanceof EpisodeItemHolder.EpisodeHolder;
    }

    @Override
    public boolean isDismissEnabled(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof EpisodeItemHolder.EpisodeHolder;
    }

    @Override
    public boolean isDragEnabled(RecyclerView.ViewHolder viewHolder) {
        // Dragging is off for every row, which is why onItemMove does nothing.
        return false;
    }

    @Override
    public boolean isDropEnabled(RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    /**
     * Section holder abstract class implemented in order to be used with generic {@link com.bridabex.android.ui.adapter.CursorRecyclerAdapter}
     */
    abstract protected static class BaseSectionHolder extends CursorRecyclerAdapter.BaseEpisodeHolder
            implements ItemSpacingDecoration.SpacedHolder, ItemSpacingDecoration.SectionedHolder {
        public BaseSectionHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Simple section view holder, displaying a fixed text in a header.
     */
    static class SectionHolder extends BaseSectionHolder {
        @BindView(R.id.title)
        TextView mHeading;

        SectionHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public void bindHeading(String heading) {
            mHeading.setText(heading);
        }

        /**
         * Heading rows get their text from bindHeading with the map value, so binding from the
         * cursor does nothing.
         */
        @Override
        public void bind(Cursor cursor) {
        }
    }

    /**
     * Events
     */
    public static class EpisodeHeardEvent {
        /**
         * Carries the id of the episode just swiped to heard, for EventBus subscribers.
         */
        public final long episodeId;

        EpisodeHeardEvent(long episodeId) {
            this.episodeId = episodeId;
        }
    }

    public static class QueueChangedEvent {
    }
}
