package com.cylevel.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.ui.login.SignInActivity;
import com.cylevel.android.ui.viewers.CouponViewerActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;
import com.cylevel.android.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkTest extends AppTestBase {

    /**
     * Wraps a link in the same kind of intent the system delivers for a tapped link, so every test
     * feeds MainActivity identical input.
     */
    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** Signed in, a coupon link reaches MainActivity through the manifest and opens the coupon viewer. */
    @Test
    public void couponLink() throws Exception {
        signIn("tester@example.com", "secret1");
        Intent link = view("cylevel://coupon?id=1001&favorite=true");
        // Resolving through the package manager checks the manifest's intent filter, not just
        // MainActivity's handling; a null resolution fails here with a NullPointerException rather
        // than an assertion.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison; the query's id arrives as a
        // long extra.
        assertEquals(1001, viewer.getLongExtra("coupon_id", -1));
        // The default of false means only an extra actually set to true passes.
        assertTrue(viewer.getBooleanExtra("favorite", false));
    }

    /** A link of another host, or without a numeric id, opens no viewer and MainActivity loads its page. */
    @Test
    public void linkWithoutId() throws Exception {
        signIn("tester@example.com", "secret1");
        // One link has a host other than coupon and the other has a non-numeric id; both must take
        // the same fall-through path.
        for (String link : new String[]{"cylevel://deals", "cylevel://coupon?id=abc"}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, view(link)).setup().get();
            // Null means MainActivity started nothing for the link.
            assertNull(shadowOf(main).getNextStartedActivity());
            // The condition is mPage reaching 0, which shows MainActivity went on to its own first
            // page instead.
            waitFor(() -> main.mPage == 0);
        }
    }

    /** Opens the link signed out, checks the sign-in message and signs in; returns the screen sign-in starts. */
    private Intent signInFromLink(String link, int message) throws Exception {
        // No signIn call precedes this, so MainActivity is expected to send the user to
        // SignInActivity first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view(link)).setup().get();
        Intent toSignIn = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());

        // Built from the intent MainActivity started, so the message and the pending link reach
        // the sign-in screen only through that intent.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
        TextView shown = (TextView) signIn.findViewById(android.R.id.message);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Each link kind has its own message resource, and callers pass the one they expect.
        assertEquals(signIn.getString(message), shown.getText().toString());
        ((EditText) signIn.findViewById(R.id.username)).setText("alice@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("alice123");
        // The same button SignInTest presses for email sign-in.
        signIn.findViewById(R.id.login_coupcash).performClick();
        waitFor(signIn::isFinishing);
        // The caller builds its next activity from this intent, so the link must be carried inside
        // it.
        return shadowOf(signIn).getNextStartedActivity();
    }

    /** Signed out, a location link shows the sign-in message and opens the location viewer after sign-in. */
    @Test
    public void locationLinkWhenSignedOut() throws Exception {
        // Marks the welcome pages as seen, so sign-in leads back to MainActivity;
        // couponLinkOnFirstRun leaves this preference unset and gets WelcomeActivity instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showed_welcome", true).commit();
        Intent next = signInFromLink("cylevel://location?id=101", R.string.login_registration_please_location);

        // Building MainActivity from the returned intent stands in for the system starting it;
        // location id 101 must still be in it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent viewer = shadowOf(again).getNextStartedActivity();
        assertEquals(LocationViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(101, viewer.getLongExtra("location_id", -1));
    }

    /** On a fresh install, a coupon link survives sign-in and the welcome pages and opens the coupon viewer. */
    @Test
    public void couponLinkOnFirstRun() throws Exception {
        Intent next = signInFromLink("cylevel://coupon?id=1002", R.string.login_registration_please_coupon);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ((ViewPager) welcome.findViewById(R.id.pager)).setCurrentItem(3);
        // Paging to item 3 makes its fragment exist; "android:switcher:<pager id>:<position>" is
        // the tag FragmentPagerAdapter gives its fragments, which is how the finish button is
        // reached.
        welcome.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView()
                .findViewById(R.id.btnFinish).performClick();

        // The intent WelcomeActivity starts after finishing must still carry coupon 1002 through
        // to MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1002, viewer.getLongExtra("coupon_id", -1));
    }
}
