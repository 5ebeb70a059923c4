/*
 * Tests the wallet page that drawer row 4 opens. Coupons are starred on the server first, the sort
 * items in the options menu reorder the list, and a pull after the server empties the wallet shows
 * an empty-state link to All coupons. A second test removes the page and then delivers a location
 * fix, to check that a fix reaching a page that has gone is ignored.
 */
package com.cylevel.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.fragments.pages.AllCouponsFragment;
import com.cylevel.android.fragments.pages.WalletFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalletPageTest extends PageTestBase {

    /**
     * Joins the id of every row as "id;" and casts each row to Coupon, so every row must be a
     * coupon. A match also needs the progress view to be GONE, so the check passes only once
     * loading has finished.
     */
    private boolean shows(String coupons) {
        StringBuilder out = new StringBuilder();
        for (Object item : items()) out.append(((Coupon) item).getId()).append(';');
        return out.toString().equals(coupons) && page().getView().findViewById(R.id.progress).getVisibility() == View.GONE;
    }

    /** The wallet shows the server's starred coupons, sorts them, refreshes on a pull and links an empty wallet to All coupons. */
    @Test
    public void walletSortsRefreshesAndLinksWhenEmpty() throws Exception {
        // Starring on the server before start() lets the wallet's first load return all three
        // coupons.
        for (long id : new long[] {1001, 2001, 4001}) client().addCoupon(id);
        start();
        drawer(4);
        // The default order is 1001;4001;2001;, and the Distance sort item is checked.
        waitFor(() -> page() instanceof WalletFragment && shows("1001;4001;2001;"));
        assertTrue(menu().findItem(R.id.sort_distance).isChecked());
        pick(R.id.sort_savings);
        waitFor(() -> shows("4001;1001;2001;"));
        pick(R.id.sort_expiration);
        waitFor(() -> shows("2001;1001;4001;"));
        // These are removed on the server only, so the list keeps showing them until the refresh
        // below.
        for (long id : new long[] {1001, 2001, 4001}) client().removeCoupon(id);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page().getView();
        // Turning the spinner on by hand stands in for the pull gesture, so the wait below can
        // prove the page turns it off once the fetch ends.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        waitFor(() -> shows("") && !swipe.isRefreshing());
        TextView empty = (TextView) page().getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        Spanned text = (Spanned) empty.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The clickable span runs from its start to the end of the empty-state text.
        assertEquals("Tap here to browse coupons.", text.subSequence(text.getSpanStart(links[0]), text.length()).toString());
        links[0].onClick(empty);
        waitFor(() -> page() instanceof AllCouponsFragment);
        assertEquals(3, main.mPage);
    }

    /** A fix that reaches the wallet's listener after the page has left the activity is ignored. */
    @Test
    public void fixAfterWalletLeftIsIgnored() throws Exception {
        start();
        drawer(4);
        waitFor(() -> page() instanceof WalletFragment && shows(""));
        // commitNow removes the fragment at once, so the fix below arrives only after the page has
        // left the activity.
        main.getFragmentManager().beginTransaction().remove(page()).commitNow();
        moveTo(39.78, -89.64);
        // The wait ends once the activity has the new latitude, which proves the fix was
        // delivered.
        waitFor(() -> main.getLastKnownLocation().getLatitude() == 39.78);
    }
}
