/*
 * Drives LocationViewerActivity under Robolectric against the test backend that AppTestBase
 * provides, through signIn, client() and waitFor. openLocation builds the activity from a
 * location_id and is_flash extra and returns once loading has finished. content, rowText and
 * titles then read the rows of the ll_content layout by position. So every assertion depends on
 * row order: address at 0, phone at 1, the hours toggle at 2, and coupons or comments from 3 on.
 * The comment test also checks the backend through client(), so each step must reach the server as
 * well as the screen.
 */
package com.cylevel.android.ui.viewers;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.providers.FavoritedBusinessProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cylevel.android.ui.viewers.CouponViewerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LocationViewerActivityTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume. The wait for the progress view
     * to turn GONE marks the end of the details load, so callers can read rows as soon as this
     * returns.
     */
    static LocationViewerActivity openLocation(long id, boolean flash) throws Exception {
        final LocationViewerActivity viewer = Robolectric.buildActivity(LocationViewerActivity.class,
                new Intent().putExtra("location_id", id).putExtra("is_flash", flash)).setup().get();
        waitFor(() -> viewer.findViewById(R.id.progress).getVisibility() == View.GONE);
        return viewer;
    }

    static LinearLayout content(LocationViewerActivity viewer) {
        return (LinearLayout) viewer.findViewById(R.id.ll_content);
    }

    /**
     * Casts the found view to TextView, so a row without a view of that id fails with a
     * NullPointerException rather than giving an empty string.
     */
    private static String rowText(LinearLayout content, int index, int id) {
        return ((TextView) content.getChildAt(index).findViewById(id)).getText().toString();
    }

    private static List<String> titles(LinearLayout content, int from) {
        List<String> titles = new ArrayList<>();
        // Starting at from skips the fixed rows. With the 7 rows of location 101, titles(content,
        // 3) reads rows 3 to 6: the header and three coupons.
        for (int i = from; i < content.getChildCount(); i++) titles.add(rowText(content, i, android.R.id.title));
        return titles;
    }

    /** The location viewer shows the address, phone, hours and coupons of location_id; is_flash lists only flash coupons. */
    @Test
    public void viewLocation() throws Exception {
        signIn("tester@example.com", "secret1");
        LocationViewerActivity viewer = openLocation(101, false);
        assertEquals("Prairie Grill Downtown", viewer.getToolbar().getTitle().toString());
        assertEquals("Hearty plates from local farms.", text(viewer, R.id.tv_comment_body));
        LinearLayout content = content(viewer);
        assertEquals("215 S 6th St, Springfield, IL 62701", rowText(content, 0, android.R.id.title));
        assertEquals("217-555-0101", rowText(content, 1, android.R.id.content));
        assertEquals(Arrays.asList("Coupons", "$5 off any entree", "Free dessert with dinner", "Half-price appetizers"), titles(content, 3));

        // Row 2 toggles the hours. Expanding inserts the day rows right after it, which pushes the
        // coupon header down; only the first four titles are compared.
        content.getChildAt(2).performClick();
        assertEquals(Arrays.asList("Sunday", "Monday — Friday", "Saturday", "Coupons"), titles(content, 3).subList(0, 4));
        assertEquals("Closed", rowText(content, 3, R.id.diminishedContent));
        assertEquals("11:00 AM – 10:00 PM", rowText(content, 4, R.id.diminishedContent));
        // A second click collapses the hours again, which leaves 3 fixed rows, the header and 3
        // coupons.
        content.getChildAt(2).performClick();
        assertEquals(7, content.getChildCount());

        // With the hours collapsed, row 5 is the second coupon: 3 is the header, 4 is "$5 off any
        // entree" and 5 is "Free dessert with dinner". The -1 default makes a missing coupon_id
        // fail the comparison.
        content.getChildAt(5).performClick();
        assertEquals(1002, shadowOf(viewer).getNextStartedActivity().getLongExtra("coupon_id", -1));

        // With is_flash set, only the flash coupon is listed and the header changes to match.
        content = content(openLocation(101, true));
        assertEquals(Arrays.asList("Flash coupons", "Half-price appetizers"), titles(content, 3));

        // A cover key no longer in Ion's cache is passed over.
        final LocationViewerActivity evicted = Robolectric.buildActivity(LocationViewerActivity.class,
                new Intent().putExtra("location_id", 101L).putExtra("bitmapInfo", "evicted")).setup().get();
        // Waits on the title instead of the progress view. String.valueOf turns a still-null title
        // into "null", so the lambda never throws while loading.
        waitFor(() -> "Prairie Grill Downtown".equals(String.valueOf(evicted.getToolbar().getTitle())));
    }

    /** On a location without coupons the ask-for-CoupCash dialog adds, updates and deletes the user's comment. */
    @Test
    public void comments() throws Exception {
        signIn("tester@example.com", "secret1");
        final LocationViewerActivity viewer = openLocation(501, false);
        // Location 501 has no coupons, so the ask-for-CoupCash row is shown. It only appears after
        // loading, which is why the test waits on its tag.
        waitFor(() -> content(viewer).findViewWithTag("ASKCOUPCASH") != null);
        assertEquals("Comments (2)", rowText(content(viewer), 5, android.R.id.title));

        submitComment(viewer, "Submit", "Please add a matinee deal");
        // Both conditions are needed: the comment must be stored on the location and its row added
        // to the layout before rows are read by index.
        waitFor(() -> viewer.mLocation.getUserComment() != null && content(viewer).getChildCount() == 9);
        assertEquals("Comments (3)", rowText(content(viewer), 5, android.R.id.title));
        // The user's own comment sits right under the "Comments" header, at row 6.
        assertEquals("Please add a matinee deal", rowText(content(viewer), 6, R.id.tv_comment_body));
        assertEquals("Please add a matinee deal", client().getLocationDetails(501).getUserComment().getComment());
        // Submitting a comment is expected to favorite business 5, both in the local provider and
        // on the server.
        waitFor(() -> FavoritedBusinessProvider.contains(app, 5));
        assertEquals(5, ((Business) client().getFavoritedBusinesses(null, null).get(0)).getId());

        submitComment(viewer, "Update", "Student nights, please");
        waitFor(() -> "Student nights, please".equals(viewer.mLocation.getUserComment().getComment()));
        assertEquals("Student nights, please", client().getLocationDetails(501).getUserComment().getComment());

        // The toast from the update is comment_sent. Resetting clears it so that the count of 0
        // below measures the delete alone.
        assertEquals(viewer.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The text is emptied before the label is checked, so an existing comment with empty input
        // is expected to turn the button into "Delete".
        submitComment(viewer, "Delete", "");
        waitFor(() -> viewer.mLocation.getUserComment() == null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Comments (2)", rowText(content(viewer), 5, android.R.id.title));
        assertNull(client().getLocationDetails(501).getUserComment());
    }

    /**
     * The button label follows the input. The same dialog reads "Submit", "Update" or "Delete" in
     * the calls above, so the label must be asserted after setText.
     */
    private static void submitComment(LocationViewerActivity viewer, String button, String text) {
        content(viewer).findViewWithTag("ASKCOUPCASH").performClick();
        // Without this step the dialog fragment is not yet attached, and findFragmentByTag would
        // return null.
        viewer.getFragmentManager().executePendingTransactions();
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) viewer.getFragmentManager().findFragmentByTag("ASKCOUPCASH")).getDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.input)).setText(text);
        assertEquals(button, dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Tapping the address opens it in maps and tapping the phone dials it. */
    @Test
    public void addressAndPhone() throws Exception {
        signIn("tester@example.com", "secret1");
        LocationViewerActivity viewer = openLocation(201, false);
        content(viewer).getChildAt(0).performClick();
        Intent maps = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The address is URL-encoded into the query, with spaces as %20 and the comma as %2C.
        assertEquals("http://maps.google.com/maps?q=2501%20W%20Wabash%20Ave%2C%20Springfield%2C%20IL%2062704", maps.getDataString());
        content(viewer).getChildAt(1).performClick();
        Intent dial = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:217-555-0201", dial.getDataString());
    }
}
