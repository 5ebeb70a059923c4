/*
 * Tests the refusals of StarCouponTask, with a plain Activity as its host. A coupon marked
 * redeemed or already starred on the device is refused before any server call, and an expired
 * coupon is refused by the server. Each refusal is checked through the text of the latest toast.
 */
package com.cylevel.android.tasks;

import android.app.Activity;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.providers.StarredCouponProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TasksTest extends AppTestBase {

    /**
     * Polls until the latest toast's text equals the given text; calling equals on the expected
     * text copes with a null latest toast while none has been shown yet.
     */
    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** StarCouponTask refuses a redeemed or already starred coupon before asking the server, and shows the server's refusal. */
    @Test
    public void starRefusals() throws Exception {
        signIn("tester@example.com", "secret1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Coupon redeemed = client().getCoupon(1001);
        // Storing the coupon as redeemed on the device is what makes the task refuse it.
        RedeemedProvider.add(app, redeemed);
        new StarCouponTask(activity, false, null).execute(redeemed);
        toast("A redeemed coupon can't be added to your wallet.");

        Coupon starred = client().getCoupon(2001);
        StarredCouponProvider.add(app, starred);
        new StarCouponTask(activity, false, null).execute(starred);
        toast("This coupon is already in your wallet.");
        // No active coupons on the server shows that neither of the two refusals above reached it.
        assertEquals(0, client().getActiveCoupons().size());

        Coupon expired = client().getCoupon(2002);
        // Coupon 2002 is not stored on the device, so the refusal here comes from the server.
        new StarCouponTask(activity, false, null).execute(expired);
        toast("This coupon has expired.");
        // After the server refuses, nothing is stored on the device either.
        assertFalse(StarredCouponProvider.contains(app, expired));
    }
}
