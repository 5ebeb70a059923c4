/*
 * Checks how Coupon reads its server JSON, how the redeemed history is split by day, and how a
 * coupon survives a write to the wallet and redeemed stores and a read back through a cursor. The
 * JSON tests build coupons straight from JSONObject, while the round trip runs the content
 * providers on Robolectric's application context. The parse cases cover a current coupon, one with
 * the alternative key names, and one with null or unusable fields.
 */
package com.cylevel.android.api.data;

import android.content.Context;
import android.database.Cursor;

import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.providers.StarredCouponProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * Single-quoted JSON, which org.json accepts; header and description carry padding for the
     * trim checks, and the end date lies far ahead, so the coupon counts as live.
     */
    static final String COUPON = "{'id':7,'offer_code':'GRILL5','brand':'Prairie Grill','header':'  Half off ','description':' Any day ',"
            + "'rule_id':3,'status':1,'start_date':'2016-01-01T00:00:00.000+0000','end_date':'2099-01-01T00:00:00.000+0000',"
            + "'media_url':'/images/7.png','category':'Food & Dining','subcategory':'Restaurants','business':'Prairie Grill','business_id':1,"
            + "'valid_locations':[{'id':101,'lat':39.7995,'lng':-89.648},{'id':102,'lat':39.769,'lng':-89.701}],'is_mobile_business':true}";

    /**
     * Builds a platform Location at the given point for the nearest-location lookups.
     */
    static android.location.Location fix(double lat, double lng) {
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        return fix;
    }

    /** Coupon JSON: trimmed texts, both dates in start_date's format, the company and validLocations fallbacks, no dates meaning expired. */
    @Test
    public void parse() throws Exception {
        Coupon full = new Coupon(new JSONObject(COUPON));
        assertEquals("Half off", full.getHeader());
        assertEquals("Any day", full.getDescription());
        // The start_date string at UTC midnight, in epoch milliseconds.
        assertEquals(1451606400000L, full.getStartDate().getTimeInMillis());
        assertFalse(full.isExpired());
        // The fix (39.77, -89.70) is about 0.001 degrees from location 102 but about 0.03 and 0.05
        // from 101, so 102 wins.
        assertEquals(102, full.getNearestLocation(fix(39.77, -89.70)).getId());

        // Uses company, company_id and validLocations in place of business, business_id and
        // valid_locations, with Z-suffixed dates whose end is already past.
        Coupon legacy = new Coupon(new JSONObject("{'id':8,'company':'Capital Threads','company_id':2,'validLocations':[{'id':201,'lat':1,'lng':2}],"
                + "'start_date':'2016-01-01T00:00:00.000Z','end_date':'2016-02-01T00:00:00.000Z'}"));
        assertEquals("Capital Threads", legacy.getBusiness());
        assertEquals(201, legacy.getValidLocations()[0].getId());
        assertTrue(legacy.isExpired());

        // A string where a location array belongs gives null locations, and a null start date
        // counts as expired.
        Coupon online = new Coupon(new JSONObject("{'id':9,'start_date':null,'valid_locations':'101'}"));
        assertNull(online.getValidLocations());
        assertNull(online.getNearestLocation(fix(39.80, -89.65)));
        assertTrue(online.isExpired());
        try {
            // A start date without an end date must fail with ParseException.
            new Coupon(new JSONObject("{'id':10,'start_date':'2016-01-01T00:00:00.000+0000'}"));
            fail();
        } catch (ParseException expected) {
        }
    }

    /** The redeemed list stamps each coupon with its day key at local midnight. */
    @Test
    public void parseManyByTime() throws Exception {
        // Keys are days, with one coupon under the 5th and two under the 4th, for three coupons in
        // all.
        List<Coupon> coupons = Coupon.parseManyByTime(new JSONObject("{'2016-03-05':[{'id':1}],'2016-03-04':[{'id':2},{'id':3}]}"));
        assertEquals(3, coupons.size());
        for (Coupon c : coupons) {
            Calendar day = c.getRedeemedDate();
            // Coupon 1 came from the 5th and the others from the 4th, each stamped at hour 0.
            assertEquals(c.getId() == 1 ? 5 : 4, day.get(Calendar.DAY_OF_MONTH));
            assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
        }
    }

    /** A coupon written to the wallet or the redeemed store reads back from the cursor as it was parsed. */
    @Test
    public void cursorRoundTrip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setInWallet returns the same coupon, so the flag is set before the provider stores it.
        Coupon coupon = new Coupon(new JSONObject(COUPON)).setInWallet(true);
        StarredCouponProvider.add(context, coupon);
        Cursor cursor = context.getContentResolver().query(StarredCouponProvider.WALLET_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Builds a Coupon from the cursor's current row.
        Coupon back = CommonCursorAdapter.performConvert(cursor, Coupon.class);
        cursor.close();
        // Boxed types matter here: id and business id must come back as Long and rule id and
        // status as Integer, or the list equality fails.
        assertEquals(Arrays.asList(7L, "GRILL5", "Prairie Grill", "Half off", "Any day", 3, 1, "/images/7.png", "Food & Dining", "Prairie Grill", 1L),
                Arrays.asList(back.getId(), back.getOfferCode(), back.getBrand(), back.getHeader(), back.getDescription(), back.getRuleId(),
                        back.getStatus(), back.getMediaUrl(), back.getCategory(), back.getBusiness(), back.getBusinessId()));
        assertEquals(coupon.getStartDate(), back.getStartDate());
        assertEquals(coupon.getEndDate(), back.getEndDate());
        assertTrue(back.isInWallet());
        assertNull(back.getRedeemedDate());
        assertTrue(back.isMobileBusiness());
        // A location prints as its latitude and longitude in brackets.
        assertEquals("[39.769, -89.701]", back.getValidLocations()[1].toString());

        // A mid-afternoon time, so the check below shows that the redeemed store keeps the full
        // time rather than only the day.
        Calendar redeemed = new GregorianCalendar(2016, Calendar.MARCH, 5, 14, 30);
        coupon.setRedeemedDate(redeemed);
        RedeemedProvider.add(context, coupon);
        assertEquals(redeemed.getTimeInMillis(), RedeemedProvider.get(context, 7).getRedeemedDate().getTimeInMillis());
    }
}
