package com.jalvovik.apartment.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * Base for RecyclerView adapters whose rows come from a Cursor. Subclasses bind one row at a time
 * from the cursor already moved to that row.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    /**
     * The context is not kept here; subclasses keep their own. A null cursor gives an empty list.
     */
    public RecyclerViewCursorAdapter(Context context, Cursor cursor) {
        this.mCursor = cursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }

    /**
     * Returns the shared cursor moved to the given row.
     */
    public Cursor getItem(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }
}
