package com.cylevel.android.adapters.base;

import android.database.Cursor;
import android.util.Log;

import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.items.CommonCursorItem;
import com.cylevel.android.adapters.items.CommonItem;

/**
 * A CommonAdapter whose rows come from a Cursor instead of its own list. Each row is converted to
 * the item class when it is read. Binding and row clicks work as in CommonAdapter.
 */
public abstract class CommonCursorAdapter extends CommonAdapter {

    private final Class<? extends CommonCursorItem> mItemClass;
    private Cursor mCursor;

    protected CommonCursorAdapter(ClickListener clickListener, Class<? extends CommonCursorItem> itemClass) {
        super(clickListener);
        mItemClass = itemClass;
    }

    /**
     * Converts the cursor's current row, read by column position in getColumns() order.
     *
     * @return The item, or null when the row cannot be converted.
     */
    public static <T extends CommonCursorItem> T performConvert(Cursor cursor, Class<T> itemClass) {
        try {
            return itemClass.cast(itemClass.getDeclaredConstructor().newInstance().convert(cursor));
        } catch (Exception e) {
            Log.w("CommonCursorAdapter", "Cannot convert a row to " + itemClass.getSimpleName(), e);
            return null;
        }
    }

    @Override
    public CommonItem getItem(int position) {
        mCursor.moveToPosition(position);
        return performConvert(mCursor, mItemClass);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Every row of a cursor adapter is an item of one class, so the view type says nothing here.
     */
    @Override
    protected abstract int getLayout(int viewType);

    /**
     * Shows the given cursor, which may be null, and returns the previous one without closing it.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }
}
