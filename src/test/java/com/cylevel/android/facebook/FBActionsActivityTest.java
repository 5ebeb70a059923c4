/*
 * Checks that starring a coupon in the coupon viewer starts a Facebook story only when the star
 * share preference is on. Both cases go through the star helper, which opens a
 * CouponViewerActivity, taps the favourite item and returns the viewer. Because that return type
 * is FBActionsActivity, the viewer is a FBActionsActivity, and its mDialog field is where a submit
 * dialog shows.
 */
package com.cylevel.android.facebook;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.ui.viewers.CouponViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FBActionsActivityTest extends AppTestBase {

    /**
     * Waits for the share item to become visible before tapping favourite, then waits until the
     * icon has switched to the filled favourite drawable, so the star has been applied when this
     * returns.
     */
    private static FBActionsActivity star(long couponId) throws Exception {
        final CouponViewerActivity viewer = Robolectric.buildActivity(CouponViewerActivity.class,
                new Intent().putExtra("coupon_id", couponId)).setup().get();
        final Toolbar toolbar = (Toolbar) viewer.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_share).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        waitFor(() -> shadowOf(toolbar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId() == R.drawable.ic_favorite_white_24dp);
        return viewer;
    }

    /** Starring a coupon publishes a Facebook story when the star share flag is set, and only then. */
    @Test
    public void storyOnStar() throws Exception {
        signIn("tester@example.com", "secret1");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("social_share_coupon_redeem", true)
                .putBoolean("social_share_business_star", true).commit();
        // The other share flags are on but the star flag is not, so no dialog appears.
        assertNull(star(1002).mDialog);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("social_share_coupon_star", true).commit();
        FBActionsActivity shared = star(1001);
        assertEquals("Submitting…", shared.mDialog.getContentView().getText().toString());
        // The test client sees two active coupons after both stars.
        assertEquals(2, client().getActiveCoupons().size());
    }
}
