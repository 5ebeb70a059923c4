/*
 * Records redeemed coupons through a content provider at REDEEMED_URI, with static helpers to
 * insert, check, fetch, count and clear rows keyed by "_id". Rows are written from a coupon's
 * content values and read back into a Coupon through CommonCursorAdapter.performConvert. The
 * constructor gives the base class the "redeemed_coupons" name and the Coupon class.
 */
package com.cylevel.android.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.providers.base.ProviderBase;

public class RedeemedProvider extends ProviderBase {

    public static final Uri REDEEMED_URI = Uri.parse("content://com.cylevel.android.redeemed_coupons");

    public RedeemedProvider() {
        super("redeemed_coupons", Coupon.class);
    }

    public static void add(Context context, Coupon coupon) {
        context.getContentResolver().insert(REDEEMED_URI, coupon.getContentValues());
    }

    public static void clear(Context context) {
        context.getContentResolver().delete(REDEEMED_URI, null, null);
    }

    public static boolean contains(Context context, Coupon coupon) {
        boolean exists = false;

        // A null coupon is reported as not redeemed and no query is made.
        if (coupon != null) {
            Cursor cursor = context.getContentResolver().query(REDEEMED_URI, null, "_id = " + coupon.getId(), null, null);

            exists = cursor.moveToFirst();

            cursor.close();
        }

        return exists;
    }

    /**
     * Returns null when no row has this id; when rows match, only the first one is converted.
     */
    public static Coupon get(Context context, long id) {
        Coupon coupon = null;
        Cursor cursor = context.getContentResolver().query(REDEEMED_URI, null, "_id = " + id, null, null);

        if (cursor.moveToFirst()) {
            coupon = CommonCursorAdapter.performConvert(cursor, Coupon.class);
        }

        // The cursor is closed after conversion, so performConvert must read everything it needs
        // before this point.
        cursor.close();

        return coupon;
    }

    /**
     * Determines if there are no redeemed items in storage for some reason.
     *
     * @param context The context.
     * @return True if no redeemed items in storage.
     */
    public static boolean isEmpty(Context context) {
        Cursor cursor = context.getContentResolver().query(REDEEMED_URI, null, null, null, null);
        boolean isEmpty = cursor.getCount() == 0;

        cursor.close();

        return isEmpty;
    }

}
