/*
 * Parses business and location JSON into the data classes, writes it back out with getJSON and
 * parses it again. It also round-trips a business through FavoritedBusinessProvider and a cursor.
 * LOCATION is a format template with slots for id, latitude and longitude. BUSINESS embeds two
 * formatted locations and leaves the key of their array open, so one string tests both key names.
 * The coupon JSON and the location fix helper come from CouponTest.
 */
package com.cylevel.android.api.data;

import android.content.Context;
import android.database.Cursor;

import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.providers.FavoritedBusinessProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.cylevel.android.api.data.CouponTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

    /**
     * Single-quoted JSON; a single hours entry covers days 1 to 7.
     */
    private static final String LOCATION = "{'id':%d,'business_id':1,'name':'Prairie Grill','address':'215 S 6th St','city':'Springfield',"
            + "'state':'IL','zip_code':'62701','location':{'lat':%s,'lng':%s},'hours':[{'days':[1,2,3,4,5,6,7],'start_time':'11:00:00','end_time':'21:00:00'}]}";

    private static String location(long id, double lat, double lng) {
        // Locale.ROOT keeps "." as the decimal mark, so the coordinates stay valid JSON under any
        // default locale.
        return String.format(java.util.Locale.ROOT, LOCATION, id, lat, lng);
    }

    /** Location JSON: the full address skips blank parts (none gives null), a null expiry or comment reads as absent, undated comments get -1, getJSON reads back. */
    @Test
    public void parseLocation() throws Exception {
        JSONObject json = new JSONObject(location(101, 39.7995, -89.648));
        // Adds a coupon with only an id and a full one, replaces hours with one day-2 entry, and
        // gives comments a null user comment and a latest comment with no edit date.
        json.put("expires_next_date", "2016-03-05T12:00:00.000+0000").put("coupons", new JSONArray("[{'id':1001}," + CouponTest.COUPON + "]"))
                .put("hours", new JSONArray("[{'day':2,'start_time':'09:00:00','end_time':'17:00:00'}]"))
                .put("comments", new JSONObject("{'user_comment':null,'latest_comments':[{'user_id':2,'comment':'Matinee deals?'}]}"));
        // The parsed result is then written back with getJSON and parsed again, and the second
        // parse must keep the expiry, the coupon end date and the valid locations.
        BusinessLocation full = new BusinessLocation(json, true);
        assertEquals("215 S 6th St, Springfield, IL 62701", full.getFullAddress());
        assertEquals(1457179200000L, full.getExpiresNextDate());
        assertEquals(1001, full.getCoupons().get(0).getId());
        assertNull(full.getUserComment());
        assertEquals(-1, full.getLatestComments().get(0).getEditedOn());
        BusinessLocation back = new BusinessLocation(full.getJSON(), true);
        assertEquals(1457179200000L, back.getExpiresNextDate());
        assertEquals(full.getCoupons().get(1).getEndDate(), back.getCoupons().get(1).getEndDate());
        assertEquals(2, back.getCoupons().get(1).getValidLocations().length);
        assertEquals(7, back.getHours().size());

        // A single-space address and empty city, state and zip all count as blank; expiry and
        // latest comments are explicit nulls, and there is no hours key.
        BusinessLocation bare = new BusinessLocation(new JSONObject("{'id':5,'name':'Van','address':' ','city':'','state':'','zip_code':'',"
                + "'location':{'lat':1,'lng':2},'expires_next_date':null,'comments':{'latest_comments':null}}"), true);
        assertNull(bare.getFullAddress());
        assertEquals(-1, bare.getExpiresNextDate());
        // A missing hours key gives null, not an empty list.
        assertNull(bare.getHours());
        assertNull(bare.getLatestComments());
        // The -1 expiry survives getJSON and a second parse as absent.
        assertEquals(-1, new BusinessLocation(bare.getJSON(), true).getExpiresNextDate());
    }

    /**
     * The location calls run first and fill their own slots, so only the '%s' key slot is left for
     * String.format.
     */
    private static final String BUSINESS = "{'id':1,'name':'Prairie Grill','message':'Hearty plates','image_url':'/images/1.png',"
            + "'category':'Food & Dining','subcategory':'Restaurants','%s':[" + location(101, 39.7995, -89.648) + "," + location(102, 39.769, -89.701) + "]}";

    /** Business JSON takes "locations" or "stores"; the nearest location is the one closest to the fix. */
    @Test
    public void parseBusiness() throws Exception {
        // The same business appears once under "locations" and once under "stores"; both parse.
        List<?> parsed = Business.parseMany(new JSONArray("[" + String.format(BUSINESS, "locations") + "," + String.format(BUSINESS, "stores") + "]"), true);
        assertEquals(2, ((Business) parsed.get(1)).getLocations().size());
        // The fix at 39.77, -89.70 is much nearer location 102 at 39.769, -89.701 than location
        // 101 at 39.7995, -89.648.
        assertEquals(102, ((Business) parsed.get(0)).getNearestLocation(fix(39.77, -89.70)).getLocationId());
        try {
            // Neither a locations key nor a stores key: parsing throws JSONException.
            Business.parseMany(new JSONArray("[{'id':1,'name':'n','message':'m','image_url':'i','category':'c','subcategory':'s'}]"), true);
            fail();
        } catch (JSONException expected) {
        }
    }

    /** A business the sync stores in FavoritedBusinessProvider is found by id and reads back with its details. */
    @Test
    public void cursorRoundTrip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FavoritedBusinessProvider.add(context, (Business) Business.parseMany(new JSONArray("[" + String.format(BUSINESS, "locations") + "]"), true).get(0));
        assertTrue(FavoritedBusinessProvider.contains(context, 1));
        Cursor cursor = context.getContentResolver().query(FavoritedBusinessProvider.FAVORITES_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Builds a Business from the cursor's current row.
        Business back = CommonCursorAdapter.performConvert(cursor, Business.class);
        cursor.close();
        assertEquals(Arrays.asList(1L, "Prairie Grill", "Hearty plates", "/images/1.png"),
                Arrays.asList(back.getId(), back.getName(), back.getMessage(), back.getImageUrl()));
        // The locations come back from the provider along with the basic fields.
        assertEquals(2, back.getLocations().size());
    }
}
