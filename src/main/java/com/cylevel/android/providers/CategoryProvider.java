package com.cylevel.android.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cylevel.android.api.data.Category;
import com.cylevel.android.providers.base.ProviderBase;

public class CategoryProvider extends ProviderBase {

    /**
     * All static helpers below go through the content resolver with this URI.
     */
    public static final Uri CATEGORIES_URI = Uri.parse("content://com.cylevel.android.categories");

    public CategoryProvider() {
        // Table name and row type handed to the base provider.
        super("categories", Category.class);
    }

    public static void add(Context context, Category category) {
        context.getContentResolver().insert(CATEGORIES_URI, category.getContentValues());
    }

    public static void clear(Context context) {
        // A null selection deletes every category row.
        context.getContentResolver().delete(CATEGORIES_URI, null, null);
    }

    /**
     * Determines if there are no categories in storage for some reason.
     * @param context The context.
     * @return True if no categories in storage.
     */
    public static boolean isEmpty(Context context) {
        Cursor cursor = context.getContentResolver().query(CATEGORIES_URI, null, null, null, null);
        // Counts every row, so any stored category makes this false.
        boolean isEmpty = cursor.getCount() == 0;

        cursor.close();

        return isEmpty;
    }

}
