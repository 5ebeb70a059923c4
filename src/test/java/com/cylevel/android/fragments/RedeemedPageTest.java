/*
 * Tests the redemption history page that drawer row 7 opens on the main screen. Coupons are
 * redeemed through the API client before the screen starts or while it shows, and the assertions
 * read the text of rows after they are laid out. One test checks the CoupCash total, the section
 * header and a coupon's redeemed date, then redeems once more and pulls to refresh. The other cuts
 * the network through Robolectric's ConnectivityManager shadow to get the error card, then
 * restores the saved network and pulls again.
 */
package com.cylevel.android.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.api.data.Location;
import com.cylevel.android.fragments.pages.RedeemedFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RedeemedPageTest extends PageTestBase {

    /**
     * Redeems one coupon at the location with the given id, with the location's latitude and
     * longitude fixed at zero.
     */
    private void redeem(long coupon, long location) throws Exception {
        client().redeemCoupons(new Long[] {coupon}, new Location(new JSONObject().put("id", location).put("lat", 0).put("lng", 0)));
    }

    /** The drawer's redemption history shows the redeemed CoupCash and each redeemed coupon, and a pull fetches new redemptions. */
    @Test
    public void redemptionHistory() throws Exception {
        // Both redemptions happen before start(), so the page's first fetch already includes them.
        redeem(1001, 101);
        redeem(3001, 301);
        start();
        drawer(7);
        // Four rows: the CoupCash row at 0, the "Past 6 months" header at 1, and one row for each
        // of the two redeemed coupons.
        waitFor(() -> page() instanceof RedeemedFragment && adapter().getItemCount() == 4);
        assertEquals("CoupCash redeemed", ((TextView) row(0).findViewById(android.R.id.title)).getText().toString());
        assertEquals("$15.00", ((TextView) row(0).findViewById(android.R.id.content)).getText().toString());
        assertEquals("Past 6 months", ((TextView) row(1).findViewById(android.R.id.title)).getText().toString());
        Coupon coupon = (Coupon) adapter().getItem(2);
        // The expected label is built from the coupon's own redeemed date with the default
        // locale's "MMM d, yyyy" pattern, so the check holds whatever day the test runs.
        assertEquals("Redeemed " + new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(coupon.getRedeemedDate().getTime()),
                ((TextView) row(2).findViewById(R.id.countExpires)).getText().toString());
        // This redemption happens after the page has loaded, so only the refresh below can bring
        // it in, and the row count rises from 4 to 5.
        redeem(4001, 401);
        ((SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        waitFor(() -> adapter().getItemCount() == 5);
        // The CoupCash total is recomputed on refresh and now covers all three redemptions.
        assertEquals("$30.00", ((TextView) row(0).findViewById(android.R.id.content)).getText().toString());
    }

    /** Redemption history offline with nothing cached: the network error card, fetched from nowhere; back online, a pull lists the redemption. */
    @Test
    public void offlineHistoryShowsNetworkError() throws Exception {
        redeem(1001, 101);
        start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is saved here so it can be restored later; a null active network
        // makes the device report that it is offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        drawer(7);
        // Three rows offline: the two summary rows, plus the network error card in place of any
        // coupon at position 2.
        waitFor(() -> page() instanceof RedeemedFragment && adapter().getItemCount() == 3);
        assertEquals("Network error. Check your connection.", ((TextView) row(2).findViewById(android.R.id.title)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        ((SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        // The count is still 3, but row 2 is now a Coupon rather than the error card, which shows
        // the refresh fetched from the server.
        waitFor(() -> adapter().getItemCount() == 3 && adapter().getItem(2) instanceof Coupon);
    }
}
