package com.cylevel.android.providers.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cylevel.android.adapters.items.CommonCursorItem;

/**
 * A provider over one SQLite table whose columns come from the item class's getColumns(). Every
 * call works on the whole table, whatever the URI's path. Inserting a row whose key already exists
 * replaces it, and each change is announced on the URI so open cursors and loaders re-query.
 */
public abstract class ProviderBase extends ContentProvider {

    private final String mTable;
    private final Class<? extends CommonCursorItem> mItemClass;
    private SQLiteOpenHelper mHelper;

    protected ProviderBase(String tableName, Class<? extends CommonCursorItem> itemClass) {
        mTable = tableName;
        mItemClass = itemClass;
    }

    @Override
    public boolean onCreate() {
        // The rows are a cache of server data, so a new schema version just starts empty.
        mHelper = new SQLiteOpenHelper(getContext(), mTable + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String columns;
                try {
                    columns = mItemClass.getDeclaredConstructor().newInstance().getColumns();
                } catch (Exception e) {
                    throw new RuntimeException("Cannot read the columns of " + mItemClass.getName(), e);
                }
                db.execSQL("CREATE TABLE " + mTable + " (" + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + mTable);
                onCreate(db);
            }
        };
        return true;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mHelper.getWritableDatabase().insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(mTable, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.cylevel.android." + mTable;
    }
}
