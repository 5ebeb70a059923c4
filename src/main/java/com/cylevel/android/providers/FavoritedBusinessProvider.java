/*
 * Stores favorited businesses through a content provider at FAVORITES_URI. The static helpers
 * insert, look up, count and delete rows by the "_id" column through the caller's ContentResolver.
 * The constructor gives the base class the "favorite_businesses" name and the Business class. A
 * favorite can be added either as a bare id or as a business's full content values.
 */
package com.cylevel.android.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cylevel.android.api.data.Business;
import com.cylevel.android.providers.base.ProviderBase;

public class FavoritedBusinessProvider extends ProviderBase {

    public static final Uri FAVORITES_URI = Uri.parse("content://com.cylevel.android.favorite_businesses");

    public FavoritedBusinessProvider() {
        super("favorite_businesses", Business.class);
    }

    /**
     * Inserts a row whose values hold only the _id key.
     */
    public static void add(Context context, long id) {
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("_id", id);
    	
    	context.getContentResolver().insert(FAVORITES_URI, contentValues);
    }

    public static void add(Context context, Business business) {
    	context.getContentResolver().insert(FAVORITES_URI, business.getContentValues());
    }

    public static void clear(Context context) {
    	context.getContentResolver().delete(FAVORITES_URI, null, null);
    }
    
    public static boolean contains(Context context, long id) {
    	// The id is written straight into the selection, so id 7 gives "_id = 7"; moveToFirst is
    	// true only when at least one row matched.
    	Cursor cursor = context.getContentResolver().query(FAVORITES_URI, null, "_id = " + id, null, null);
    	boolean exists = cursor.moveToFirst();
    	
    	cursor.close();
    	
    	return exists;
    }

    /**
     * Determines if there are no favorites in storage for some reason.
     * @param context The context.
     * @return True if no favorites in storage.
     */
    public static boolean isEmpty(Context context) {
        Cursor cursor = context.getContentResolver().query(FAVORITES_URI, null, null, null, null);
        boolean isEmpty = cursor.getCount() == 0;

        cursor.close();

        return isEmpty;
    }

    public static void remove(Context context, long id) {
    	// Deletes only rows whose _id equals id; an id with no row deletes nothing.
    	context.getContentResolver().delete(FAVORITES_URI, "_id = " + id, null);
    }

}
