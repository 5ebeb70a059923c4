/*
 * Tests CouponViewerActivity's contents, wallet heart, redeem button and share item, along with
 * LocationViewerActivity's coupon star and share item. openCoupon opens a viewer for a coupon id
 * and waits until its progress view is gone. text and heart read a view's text and the resource
 * behind the favourite icon, and BusinessViewerActivityTest reuses both. moveTo changes the device
 * position, which drives whether the redeem button is enabled.
 */
package com.cylevel.android.ui.viewers;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.providers.StarredCouponProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponViewerActivityTest extends AppTestBase {

    /**
     * The id is passed as the long extra "coupon_id". The wait also ends on a failed load, as the
     * 9999 case relies on.
     */
    static CouponViewerActivity openCoupon(long id) throws Exception {
        final CouponViewerActivity viewer = Robolectric.buildActivity(CouponViewerActivity.class,
                new Intent().putExtra("coupon_id", id)).setup().get();
        waitFor(() -> viewer.findViewById(R.id.progress).getVisibility() == View.GONE);
        return viewer;
    }

    /**
     * Static so BusinessViewerActivityTest can import it.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The coupon viewer shows the coupon the server gives for coupon_id, or the server's error. */
    @Test
    public void viewCoupon() throws Exception {
        signIn("tester@example.com", "secret1");
        CouponViewerActivity viewer = openCoupon(1001);
        assertEquals("$5 off any entree", viewer.getToolbar().getTitle().toString());
        assertEquals("Prairie Grill", text(viewer, R.id.coupon_business_name));
        assertEquals("Food & Dining", text(viewer, R.id.coupon_category));
        assertEquals("Take $5 off any entree. One per table.", text(viewer, R.id.coupon_description));
        // Only the prefix is fixed, so the date after it is not compared.
        assertTrue(text(viewer, R.id.coupon_expires).startsWith("Expires on "));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.coupon_viewer_content).getVisibility());

        // A header key no longer in Ion's cache is passed over.
        final CouponViewerActivity evicted = Robolectric.buildActivity(CouponViewerActivity.class,
                new Intent().putExtra("coupon_id", 1001L).putExtra("bitmapInfo", "evicted")).setup().get();
        // There is no progress wait here, so the title itself is awaited; String.valueOf turns a
        // null title into "null", which keeps the comparison from throwing.
        waitFor(() -> "$5 off any entree".equals(String.valueOf(evicted.getToolbar().getTitle())));

        // An unknown id, for which the server returns an error that is shown in a dialog.
        openCoupon(9999);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Not found", error.getContentView().getText().toString());
    }

    /** The resource the viewer's heart shows. */
    static int heart(BaseViewerActivity viewer) {
        // getCreatedFromResId gives the drawable resource the icon was created from.
        return shadowOf(viewer.getToolbar().getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId();
    }

    /** A coupon starred from the location viewer's list is in the wallet; the coupon viewer's heart shows it, takes it out and puts it back. */
    @Test
    public void starAndUnstar() throws Exception {
        signIn("tester@example.com", "secret1");
        final LocationViewerActivity location = LocationViewerActivityTest.openLocation(301, false);
        // Child 4 of the location viewer's content is the row of location 301's first coupon, and
        // button1 is its star.
        View row = LocationViewerActivityTest.content(location).getChildAt(4);
        final View star = row.findViewById(android.R.id.button1);
        star.performClick();
        waitFor(star::isActivated);
        assertTrue(StarredCouponProvider.contains(app, location.mLocation.getCoupons().get(0)));
        // The server's active coupons list 3001 first once it is starred.
        assertEquals(3001, ((Coupon) client().getActiveCoupons().get(0)).getId());

        final CouponViewerActivity viewer = openCoupon(3001);
        assertTrue(viewer.mCoupon.isInWallet());
        assertEquals(R.drawable.ic_favorite_white_24dp, heart(viewer));
        viewer.getToolbar().getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // Unstarring must empty both the local provider and the heart.
        waitFor(() -> !StarredCouponProvider.contains(app, viewer.mCoupon) && heart(viewer) == R.drawable.ic_favorite_border_white_24dp);
        assertEquals(0, client().getActiveCoupons().size());
        // A newly opened viewer reads the unstarred state.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, heart(openCoupon(3001)));
        viewer.getToolbar().getMenu().performIdentifierAction(R.id.action_favorite, 0);
        waitFor(() -> StarredCouponProvider.contains(app, viewer.mCoupon) && heart(viewer) == R.drawable.ic_favorite_white_24dp);
        assertEquals(1, client().getActiveCoupons().size());
    }

    /** Out of range the button stays off; walking into range turns it on and two taps redeem; the server refuses an expired one. */
    @Test
    public void redeem() throws Exception {
        signIn("tester@example.com", "secret1");
        // A starting point out of range for coupon 2001.
        moveTo(39.90, -89.65);
        final CouponViewerActivity walking = openCoupon(2001);
        final Button button = (Button) walking.findViewById(R.id.take_the_deal);
        assertFalse(button.isEnabled());
        assertEquals("Visit the business to redeem", button.getText().toString());
        // Near the business, the button must enable itself with the deal text.
        moveTo(39.7720, -89.6880);
        waitFor(() -> button.isEnabled() && "Take the deal".equals(button.getText().toString()));
        assertEquals(Color.BLACK, button.getCurrentTextColor());
        // The first tap reveals the code, "THREADS20", without redeeming; the second tap redeems.
        button.performClick();
        assertEquals("THREADS20", button.getText().toString());
        button.performClick();
        waitFor(() -> RedeemedProvider.contains(app, walking.mCoupon) && "Redeemed".equals(button.getText().toString()));
        assertEquals(2001, ((Coupon) client().getRedeemedCoupons().get(0)).getId());
        // The button stays disabled once the coupon is redeemed.
        assertFalse(button.isEnabled());

        CouponViewerActivity viewer = openCoupon(2002);
        assertTrue(text(viewer, R.id.coupon_expires).startsWith("Expired on "));
        final Button expired = (Button) viewer.findViewById(R.id.take_the_deal);
        expired.performClick();
        // The same two taps on expired coupon 2002. The server refuses it, the button goes back to
        // "Take the deal", and the refusal appears as a toast.
        expired.performClick();
        waitFor(() -> expired.isEnabled() && "Take the deal".equals(expired.getText().toString()));
        assertEquals("This coupon has expired.", ShadowToast.getTextOfLatestToast());
        // Only 2001 is counted as redeemed, and 2002 is never recorded locally.
        assertEquals(1, client().getRedeemedCoupons().size());
        assertFalse(RedeemedProvider.contains(app, viewer.mCoupon));
    }

    /** The share item of the coupon and location viewers sends their links as plain text. */
    @Test
    public void share() throws Exception {
        signIn("tester@example.com", "secret1");
        CouponViewerActivity coupon = openCoupon(1001);
        assertTrue(coupon.getToolbar().getMenu().findItem(R.id.action_share).isVisible());
        coupon.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent sent = shadowOf(coupon).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The text is "Check out this coupon: " followed by the coupon's link.
        assertEquals("Check out this coupon: http://production.example/coupons/1001", sent.getStringExtra(Intent.EXTRA_TEXT));

        LocationViewerActivity location = LocationViewerActivityTest.openLocation(101, false);
        location.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        sent = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // For a location, the business name takes the place of "this coupon" and the link points
        // to the location.
        assertEquals("Check out Prairie Grill: http://production.example/locations/101", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
