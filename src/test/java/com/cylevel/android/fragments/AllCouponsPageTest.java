/*
 * Drives the All Coupons page through the main screen to check its category filter, its place
 * picker and its use of the device location. The first test chooses a category, opens
 * PlacesSearchActivity from the place row, picks a result and passes it back to the main activity
 * by hand. The second test leaves the place unset, moves the device instead, then pauses the
 * activity. In both tests the list order flips, which shows the search centre has moved.
 */
package com.cylevel.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.fragments.pages.AllCouponsFragment;
import com.cylevel.android.ui.PlacesSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AllCouponsPageTest extends PageTestBase {

    /** All coupons narrows to the picked category, and a place picked in PlacesSearchActivity recentres the search. */
    @Test
    public void allCouponsFiltersAndRecentres() throws Exception {
        start();
        drawer(3);
        // Waits until the page has loaded all eleven rows before changing the filter.
        waitFor(() -> page() instanceof AllCouponsFragment && adapter().getItemCount() == 11);
        ((Spinner) row(1).findViewById(R.id.spinner)).setSelection(2);
        // The category choice leaves two locations, ordered by distance from the current centre.
        waitFor(() -> names().equals("Capital Threads Wabash;Capital Threads Chatham;"));
        row(3).performClick();
        // Tapping the place row must start PlacesSearchActivity with an intent that is then reused
        // to build it.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PlacesSearchActivity.class.getName(), request.getComponent().getClassName());
        final PlacesSearchActivity places = Robolectric.buildActivity(PlacesSearchActivity.class, request).setup().get();
        ((EditText) places.findViewById(R.id.query)).setText("Chatham");
        final RecyclerView results = (RecyclerView) places.findViewById(R.id.results);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        assertEquals("Chatham, IL", ((TextView) row(results, 0)).getText().toString());
        row(results, 0).performClick();
        // Picking a result finishes the picker with RESULT_OK.
        waitFor(places::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        // The result is handed to the main activity by hand, with the original request intent.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        // With the centre moved to the picked place, the other location is now nearer and listed
        // first.
        waitFor(() -> names().equals("Capital Threads Chatham;Capital Threads Wabash;"));
        assertEquals("Near Chatham, IL (tap to change)", ((TextView) row(3).findViewById(android.R.id.title)).getText().toString());
    }

    /** With no place picked, the search follows the device's newest fix, and leaving the page stores no place. */
    @Test
    public void allCouponsFollowsDevice() throws Exception {
        start();
        drawer(3);
        waitFor(() -> page() instanceof AllCouponsFragment && adapter().getItemCount() == 11);
        ((Spinner) row(1).findViewById(R.id.spinner)).setSelection(2);
        waitFor(() -> names().equals("Capital Threads Wabash;Capital Threads Chatham;"));
        // Moving the device fix reorders the list in the same way a picked place does.
        moveTo(39.6762, -89.7045);
        waitFor(() -> names().equals("Capital Threads Chatham;Capital Threads Wabash;"));
        controller.pause();
        // With no place picked, pausing stores no place under that preference key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("last_selected_place_location"));
    }
}
