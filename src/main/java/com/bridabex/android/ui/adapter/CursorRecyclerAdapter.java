/*
 * RecyclerView adapter backed by a database Cursor: row count, item ids and bound data all read
 * the cursor field, which swapCursor replaces and changeCursor replaces while closing the old one.
 * onBindViewHolder moves the cursor to the row and stores the adapter in the holder, so a later
 * click goes to onItemClicked and then to the listener with the holder's stable id. getItemId
 * moves the cursor too, so its position depends on the last call. With no cursor the count is
 * zero.
 */
package com.bridabex.android.ui.adapter;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridabex.android.helper.ResourceCloser;

import java.util.Map;

public abstract class CursorRecyclerAdapter<VH extends CursorRecyclerAdapter.CursorViewHolder> extends RecyclerView.Adapter<VH> {

    public static abstract class CursorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on each bind; it stays null before the first bind, so clicks on an unbound holder
         * are ignored.
         */
        private CursorRecyclerAdapter adapter;

        public CursorViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public abstract void bindCursor(Cursor cursor);

        @Override
        public void onClick(View view) {
            if (adapter != null) {
                adapter.onItemClicked(this, view);
            }
        }
    }

    /**
     * A row of an episode list: bindCursor hands the cursor, already at the row, to bind.
     */
    public static abstract class BaseEpisodeHolder extends CursorViewHolder {
        public BaseEpisodeHolder(View view) {
            super(view);
        }

        @Override
        public void bindCursor(Cursor cursor) {
            bind(cursor);
        }

        public abstract void bind(Cursor cursor);
    }

    public interface OnItemClickListener<VH extends CursorViewHolder> {
        public void onItemClick(CursorRecyclerAdapter<VH> adapter, VH viewHolder, View v, long id);
    }

    private OnItemClickListener listener;
    protected Cursor cursor;

    public void setOnItemClickListener(OnItemClickListener<VH> listener) {
        this.listener = listener;
    }
    protected int rowIdColumn = -1;

    public CursorRecyclerAdapter(Class<? extends VH> viewHolderClazz) {
        this(viewHolderClazz, -1, null);
    }
    public CursorRecyclerAdapter(Class<? extends VH> viewHolderClazz, int rowIdColumn) {
        this(viewHolderClazz, rowIdColumn, null);
    }
    public CursorRecyclerAdapter(Class<? extends VH> viewHolderClazz, int rowIdColumn, Map<Integer, Integer> columnMap) {
        this.rowIdColumn = rowIdColumn;

        // With stable ids, RecyclerView asks getItemId for each position, read from the "_id" or
        // "docid" column.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The cursor must not be null here; a null cursor gives a count of 0, so no position
        // exists to bind.
        cursor.moveToPosition(position);

        ((CursorViewHolder) holder).adapter = this;
        bindView(holder, position, cursor);
    }

    protected void bindView(VH holder, int position, Cursor cursor) {
        ((CursorViewHolder) holder).bindCursor(cursor);
    }

    @Override
    public int getItemCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return getItemIdFromCursor();
    }

    // Falls back to the "docid" column when the cursor has no "_id" column.
    private long getItemIdFromCursor() {
        try {
            // getColumnIndex gives -1 for a missing column; the exception from reading it is
            // caught and "docid" is tried, and if that also fails the exception propagates.
            return cursor.getLong(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            return cursor.getLong(cursor.getColumnIndex("docid"));
        }
    }

    protected void onItemClicked(VH viewHolder, View v) {
        OnItemClickListener listener = this.listener;
        if (null != listener) {
            // viewHolder.getItemId() is the stable id RecyclerView stored at bind time, not a
            // fresh cursor read.
            listener.onItemClick(this, viewHolder, v, viewHolder.getItemId());
        }
    }

    public void changeCursor(Cursor cursor) {
        // swapCursor returns null when the same cursor is passed again, so the current cursor is
        // never closed here.
        Cursor old = swapCursor(cursor);

        if (old != null) {
            ResourceCloser.closeResource(old);
        }
    }

    public void closeCursor() {
        // No change is notified, although getItemCount now returns 0.
        ResourceCloser.closeResource(cursor);
        cursor = null;
    }


    public Cursor swapCursor(Cursor cursor) {
        if (this.cursor == cursor)
            return null;

        Cursor oldCursor = this.cursor;

        this.cursor = cursor;
        if (shouldNotifyOnChange()) {
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Subclasses return false to swap cursors without notifyDataSetChanged and notify in their own
     * way.
     */
    protected boolean shouldNotifyOnChange() {
        return true;
    }

}
