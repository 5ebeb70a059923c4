/*
 * Renders rows through AdapterUtils and BareCouponAdapter into view holders inflated in a
 * Robolectric activity, then checks the texts and marks the rows show. Each test pins the default
 * time zone to UTC and restores the saved zone afterwards, so the noon-UTC dates it uses show the
 * same calendar day on any machine. The helpers build location and coupon models from JSON strings
 * that differ only in the fields a case needs. One holder is reused across several binds per test,
 * so each assertion also checks that a bind overwrites what the previous one set.
 */
package com.cylevel.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cylevel.android.R;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.misc.CardHeader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdapterUtilsTest {

    /**
     * An activity taken through setup, giving a themed context for inflating layouts and building
     * the adapter.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Captured at construction, before useUtc changes the default, so restoreZone can put the
     * original back.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void useUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    private CommonViewHolder row(int layout) {
        // With attach true, inflate returns the parent FrameLayout, so the holder looks up its
        // views under that root.
        return new CommonViewHolder(LayoutInflater.from(mActivity).inflate(layout, new FrameLayout(mActivity), true));
    }

    private static BusinessLocation location(String extra) throws Exception {
        // extra is spliced in before the closing brace, so it must be empty or start with a comma;
        // org.json accepts the single-quoted keys and strings.
        return new BusinessLocation(new JSONObject("{'id':101,'name':'Prairie Grill Downtown','address':'a','city':'c','state':'s',"
                + "'zip_code':'z','location':{'lat':1,'lng':2}" + extra + "}"), true);
    }

    private static Coupon coupon(String description, String end) throws Exception {
        // description and end are spliced into the JSON unescaped, so neither may contain a single
        // quote.
        return new Coupon(new JSONObject("{'id':1,'start_date':'2016-01-01T12:00:00.000+0000',"
                + "'end_date':'" + end + "','description':'" + description + "'}"));
    }

    /** Location rows read "1 coupon" or "N coupons", or the next expiry date, with the distance and the favourite mark. */
    @Test
    public void locationRow() throws Exception {
        CommonViewHolder holder = row(R.layout.business_list_item);
        // One active coupon gives the singular "1 coupon", and the favourite flag activates
        // button1.
        AdapterUtils.setupBusinessLocationViews(mActivity, 0, holder, location(",'number_of_coupons_active':1").setDistance(0.5).setFavorited(true), false);
        assertEquals("1 coupon", holder.countExpires.getText().toString());
        assertEquals("0.5 mi", holder.distance.getText().toString());
        assertTrue(holder.button1.isActivated());

        // Without number_of_coupons_active the count is zero and reads in the plural; the location
        // is not favourited, so the bind must clear button1 from the previous bind.
        AdapterUtils.setupBusinessLocationViews(mActivity, 1, holder, location(""), false);
        assertEquals("0 coupons", holder.countExpires.getText().toString());
        assertFalse(holder.button1.isActivated());
        // With the final flag true and an expires_next_date present, the row shows the expiry date
        // instead of the count.
        AdapterUtils.setupBusinessLocationViews(mActivity, 3, holder, location(",'expires_next_date':'2016-03-05T12:00:00.000+0000'"), true);
        assertEquals("Expires Mar 5, 2016", holder.countExpires.getText().toString());
    }

    /** Coupon rows: "No description" for a blank one; the redemption date, else "Expired" or "Expires" with the end date; the wallet mark. */
    @Test
    public void couponRow() throws Exception {
        CommonViewHolder holder = row(R.layout.card_coupon);
        // Two spaces count as blank. An end date already past gives "Expired", and a null
        // redemption argument leaves the end date as the text.
        AdapterUtils.setupCouponViews(mActivity, 0, holder, coupon("  ", "2016-02-01T12:00:00.000+0000"), null);
        assertEquals("No description", holder.message.getText().toString());
        assertEquals("Expired Feb 1, 2016", holder.countExpires.getText().toString());
        assertFalse(holder.button1.isActivated());

        // An end date far ahead stays "Expires" whenever the test runs; setInWallet returns the
        // coupon, so the call chains.
        Coupon active = coupon("Any entree", "2099-01-01T12:00:00.000+0000").setInWallet(true);
        AdapterUtils.setupCouponViews(mActivity, 1, holder, active, null);
        assertEquals("Expires Jan 1, 2099", holder.countExpires.getText().toString());
        assertTrue(holder.button1.isActivated());
        // GregorianCalendar months start at 0, so 2 is March; a redemption date replaces the
        // expiry text.
        AdapterUtils.setupCouponViews(mActivity, 1, holder, active, new GregorianCalendar(2016, 2, 5, 12, 0));
        assertEquals("Redeemed Mar 5, 2016", holder.countExpires.getText().toString());
    }

    /** A recycled header row shows the new header's action label, and a header without a listener loses the old one. */
    @Test
    public void recycledHeaderRow() {
        final int[] taps = {0};
        // The bind callback does nothing; only header rows are bound in this test.
        BareCouponAdapter adapter = new BareCouponAdapter(mActivity, (position, holder, item) -> { });
        // The first header has a listener but no action label; the second has an action label and
        // no listener.
        adapter.set(Arrays.asList(new CardHeader("Past week").setActionListener(header -> taps[0]++),
                new CardHeader(mActivity, R.string.textCategories, R.string.action_sort, false)), null);
        CommonViewHolder holder = row(R.layout.item_header);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.button1Text.getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.button1Text.getVisibility());
        // The holder was last bound to the listener-less header, so taps staying at 0 shows that
        // the first header's listener was removed.
        holder.item.performClick();
        assertEquals(0, taps[0]);
    }
}
