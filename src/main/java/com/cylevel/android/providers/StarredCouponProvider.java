/*
 * Keeps starred coupons in a wallet store behind WALLET_URI. Static helpers insert a coupon's
 * content values and check, count, remove or clear rows matched on "_id" through the caller's
 * ContentResolver.
 */
package com.cylevel.android.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.providers.base.ProviderBase;

public class StarredCouponProvider extends ProviderBase {

    public static final Uri WALLET_URI = Uri.parse("content://com.cylevel.android.wallet");

    public StarredCouponProvider() {
        super("wallet", Coupon.class);
    }

    public static void add(Context context, Coupon coupon) {
        context.getContentResolver().insert(WALLET_URI, coupon.getContentValues());
    }

    public static void clear(Context context) {
        context.getContentResolver().delete(WALLET_URI, null, null);
    }

    /**
     * The coupon must be non-null, since its id is read to build the selection, so id 12 gives
     * "_id = 12".
     */
    public static boolean contains(Context context, Coupon coupon) {
        Cursor cursor = context.getContentResolver().query(WALLET_URI, null, "_id = " + coupon.getId(), null, null);

        final boolean exists = cursor.moveToFirst();

        cursor.close();

        return exists;
    }

    /**
     * Determines if there are no coupons in storage for some reason.
     * @param context The context.
     * @return True if no coupons in storage.
     */
    public static boolean isEmpty(Context context) {
        Cursor cursor = context.getContentResolver().query(WALLET_URI, null, null, null, null);
        // Counts every row, since the query has no selection.
        boolean isEmpty = cursor.getCount() == 0;

        cursor.close();

        return isEmpty;
    }

    /**
     * Removes only rows whose _id matches; removing a coupon that was never starred deletes
     * nothing.
     */
    public static void remove(Context context, Coupon coupon) {
        context.getContentResolver().delete(WALLET_URI, "_id = " + coupon.getId(), null);
    }

}
