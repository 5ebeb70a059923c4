/*
 * Tests the static helpers of four content providers against the application Robolectric builds
 * for each test. Each test starts empty, adds rows that include a second entry under the same key,
 * checks the row count and stored values, either by querying the ContentResolver directly or
 * through the helpers, then clears. The helpers below count every row at a URI, read one column of
 * the row with a given _id, and build a minimal coupon from an id and a header.
 */
package com.cylevel.android.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.Category;
import com.cylevel.android.api.data.Coupon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Every provider helper and ContentResolver query below goes through this context.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Queries every row with no projection, selection or sort order, and closes the cursor before
     * returning the count.
     */
    private int count(Uri uri) {
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The id goes in as a string selection argument. The row must exist: with no match moveToFirst
     * fails and getString(0) throws.
     */
    private String column(Uri uri, String column, long id) {
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] {column}, "_id = ?", new String[] {"" + id}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * The coupon carries only an id and a header, which is enough for the keyed stores below.
     */
    private static Coupon coupon(long id, String header) throws Exception {
        return new Coupon(new JSONObject().put("id", id).put("header", header));
    }

    /** CategoryProvider: add, isEmpty and clear; a category stored again under its name replaces the row. */
    @Test
    public void categories() throws Exception {
        assertTrue(CategoryProvider.isEmpty(mContext));
        // The JSON uses unquoted names and values, which org.json accepts.
        List first = Category.parseMany(new JSONArray("[{name:Food,order:1,count:2,subcategories:[]},{name:Auto,order:2,count:1,subcategories:[]}]"));
        for (Object c : first) CategoryProvider.add(mContext, (Category) c);
        // Adding Food again with count 7 replaces its row, so there are still 2 rows and the
        // stored count is 7 instead of 2.
        CategoryProvider.add(mContext, (Category) Category.parseMany(new JSONArray("[{name:Food,order:1,count:7,subcategories:[]}]")).get(0));
        assertFalse(CategoryProvider.isEmpty(mContext));
        assertEquals(2, count(CategoryProvider.CATEGORIES_URI));
        Cursor cursor = mContext.getContentResolver().query(CategoryProvider.CATEGORIES_URI, null, "name = ?", new String[] {"Food"}, null);
        cursor.moveToFirst();
        // performConvert builds a Category from the cursor's current row.
        assertEquals(7, CommonCursorAdapter.performConvert(cursor, Category.class).getCount());
        cursor.close();
        CategoryProvider.clear(mContext);
        assertTrue(CategoryProvider.isEmpty(mContext));
    }

    /** RedeemedProvider: add, contains (false for null), get, isEmpty and clear; a coupon stored again replaces its row. */
    @Test
    public void redeemed() throws Exception {
        assertTrue(RedeemedProvider.isEmpty(mContext));
        RedeemedProvider.add(mContext, coupon(5, "old"));
        // Same id 5 as the row before, so this replaces it: 2 rows in all, and get(5) returns the
        // header "new".
        RedeemedProvider.add(mContext, coupon(5, "new"));
        RedeemedProvider.add(mContext, coupon(6, "other"));
        assertEquals(2, count(RedeemedProvider.REDEEMED_URI));
        assertEquals("new", RedeemedProvider.get(mContext, 5).getHeader());
        // get returns null for an id that was never stored.
        assertNull(RedeemedProvider.get(mContext, 7));
        // contains matches on id only: the empty header here differs from the stored "other".
        assertTrue(RedeemedProvider.contains(mContext, coupon(6, "")));
        assertFalse(RedeemedProvider.contains(mContext, coupon(7, "")));
        assertFalse(RedeemedProvider.contains(mContext, null));
        RedeemedProvider.clear(mContext);
        assertTrue(RedeemedProvider.isEmpty(mContext));
    }

    /** FavoritedBusinessProvider: ids and whole businesses both count for contains, a business replaces its id row; remove takes only that id; clear empties. */
    @Test
    public void favoritedBusinesses() throws Exception {
        assertTrue(FavoritedBusinessProvider.isEmpty(mContext));
        FavoritedBusinessProvider.add(mContext, 1);
        FavoritedBusinessProvider.add(mContext, 2);
        // The whole business with id 2 replaces the id-only row added just before: still 2 rows,
        // and the name column for id 2 is now "B".
        FavoritedBusinessProvider.add(mContext, (Business) Business.parseMany(new JSONArray(
                "[{id:2,name:B,message:m,image_url:i,category:c,subcategory:s,locations:[]}]"), true).get(0));
        assertEquals(2, count(FavoritedBusinessProvider.FAVORITES_URI));
        assertEquals("B", column(FavoritedBusinessProvider.FAVORITES_URI, "name", 2));
        assertTrue(FavoritedBusinessProvider.contains(mContext, 1));
        assertTrue(FavoritedBusinessProvider.contains(mContext, 2));
        // Removing id 1 leaves id 2 in place.
        FavoritedBusinessProvider.remove(mContext, 1);
        assertFalse(FavoritedBusinessProvider.contains(mContext, 1));
        assertTrue(FavoritedBusinessProvider.contains(mContext, 2));
        FavoritedBusinessProvider.clear(mContext);
        assertTrue(FavoritedBusinessProvider.isEmpty(mContext));
    }

    /** StarredCouponProvider: add, contains, remove, isEmpty and clear; a coupon starred again replaces its row. */
    @Test
    public void starredCoupons() throws Exception {
        assertTrue(StarredCouponProvider.isEmpty(mContext));
        StarredCouponProvider.add(mContext, coupon(1, "a"));
        // setInWallet returns the coupon, so the chain passes it straight to add. This second add
        // for id 1 replaces the first row, and the flag is then read back as the string "1".
        StarredCouponProvider.add(mContext, coupon(1, "b").setInWallet(true));
        StarredCouponProvider.add(mContext, coupon(2, "c"));
        assertEquals(2, count(StarredCouponProvider.WALLET_URI));
        assertEquals("1", column(StarredCouponProvider.WALLET_URI, "in_wallet", 1));
        assertTrue(StarredCouponProvider.contains(mContext, coupon(1, "")));
        // remove is keyed by the coupon's id, so a coupon with an empty header removes the stored
        // one.
        StarredCouponProvider.remove(mContext, coupon(1, ""));
        assertFalse(StarredCouponProvider.contains(mContext, coupon(1, "")));
        assertTrue(StarredCouponProvider.contains(mContext, coupon(2, "")));
        StarredCouponProvider.clear(mContext);
        assertTrue(StarredCouponProvider.isEmpty(mContext));
    }
}
