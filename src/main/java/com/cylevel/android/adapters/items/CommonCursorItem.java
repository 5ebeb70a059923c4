package com.cylevel.android.adapters.items;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A CommonItem backed by local storage: its columns, the values to write, and how to build it from
 * a cursor row.
 */
public interface CommonCursorItem extends CommonItem {

    /**
     * @return All the model columns.
     */
    @Nullable
    String getColumns();

    /**
     * @return The local database fields, if any.
     */
    @Nullable
    ContentValues getContentValues();

    /**
     * @return A converted representation of the cursor.
     */
    @NonNull
    Object convert(@NonNull Cursor cursor);
}
