/*
 * Walks WelcomeActivity's pager: stars on page 0, terms on 1, privacy on 2, sharing choices on 3.
 * page() waits until the pager's fragment for a position exists and has a view, then returns that
 * view. The terms and privacy texts arrive from the server asynchronously, so the tests poll until
 * the text is non-empty. The timer tests count live threads named "Timer-" to check that the stars
 * page's blinking ends with the activity.
 */
package com.cylevel.android.ui.welcome;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTestBase {

    private static View page(WelcomeActivity a, int position) throws Exception {
        // This is the tag FragmentPagerAdapter gives its fragments. For position 1 it is
        // "android:switcher:" + R.id.pager + ":1".
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        waitFor(() -> a.getFragmentManager().findFragmentByTag(tag) != null
                && a.getFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        return f.getView();
    }

    /** Page through the stars, the terms (loaded from the server) and the privacy policy; Finish stores the choices. */
    @Test
    public void welcomeFlow() throws Exception {
        client().login("tester@example.com", "secret1");
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        page(a, 0).findViewById(R.id.nextButton).performClick();
        View terms = page(a, 1);
        TextView termsText = (TextView) terms.findViewById(android.R.id.summary);
        waitFor(() -> termsText.getText().length() > 0);
        assertTrue(termsText.getText().toString().startsWith("These terms govern"));
        terms.findViewById(R.id.nextButton).performClick();

        View privacy = page(a, 2);
        TextView privacyText = (TextView) privacy.findViewById(android.R.id.summary);
        waitFor(() -> privacyText.getText().length() > 0);
        assertTrue(privacyText.getText().toString().startsWith("Privacy Policy"));
        privacy.findViewById(R.id.nextButton).performClick();

        View social = page(a, 3);
        // Each click toggles a checkbox. Coupon star and redeem end up on, and business star is
        // left off.
        social.findViewById(R.id.chkCouponStar).performClick();
        social.findViewById(R.id.chkCouponRedeem).performClick();
        social.findViewById(R.id.btnFinish).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the assertion.
        assertTrue(prefs.getBoolean("showed_welcome", false));
        assertTrue(prefs.getBoolean("social_share_coupon_star", false));
        assertFalse(prefs.getBoolean("social_share_business_star", true));
        assertTrue(prefs.getBoolean("social_share_coupon_redeem", false));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static long timers() {
        // java.util.Timer names its thread "Timer-" plus a number by default. Only threads that
        // are still alive are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /** Closing the welcome screen on the stars page ends the blinking's timer. */
    @Test
    public void closingOnStarsEndsBlinking() throws Exception {
        // Taking a baseline makes timers left over from other tests irrelevant.
        long idle = timers();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        page(controller.get(), 0);
        // Exactly one new timer is expected once the stars page is shown.
        assertEquals(idle + 1, timers());
        controller.pause().stop().destroy();
        // The timer thread ends some time after it is cancelled, so the count is polled rather
        // than checked at once.
        waitFor(() -> timers() == idle);
    }

    /** A document load that fails after the welcome screen has closed shows nothing; the test's end runs its callback. */
    @Test
    public void failedLoadAfterCloseIsDropped() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Page 1 is read without swiping, because the pager already builds the page next to the
        // one shown.
        TextView terms = (TextView) page(controller.get(), 1).findViewById(android.R.id.summary);
        waitFor(() -> terms.getText().length() > 0);
        // With the server stopped, any document load from here on fails.
        server.stop();
        page(controller.get(), 0).findViewById(R.id.nextButton).performClick();
        // The activity is destroyed before the failed load reports back. The test passes as long
        // as nothing throws when that callback runs.
        controller.pause().stop().destroy();
    }
}
