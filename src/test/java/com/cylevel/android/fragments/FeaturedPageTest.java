/*
 * Drives the Featured start page and the way pages react to location fixes. The first test checks
 * the CoupCash card, the titles of the business rows, and which viewer each kind of row opens
 * along with its extras. The second launches with every provider's last known location cleared,
 * checks the empty message, then supplies a fix and waits for the page to fill. It then replaces
 * the activity's location listener to record what getLastKnownLocation returns on the listener's
 * thread and on a worker thread during one update.
 */
package com.cylevel.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.fragments.pages.FeaturedFragment;
import com.cylevel.android.ui.viewers.BusinessViewerActivity;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeaturedPageTest extends PageTestBase {

    /** The start page shows the CoupCash card, then the featured businesses; a tap opens the right viewer. */
    @Test
    public void startPageShowsCoupCashAndBusinesses() throws Exception {
        client().addCoupon(1001);
        start();
        assertEquals("Your CoupCash", ((TextView) row(0).findViewById(android.R.id.title)).getText().toString());
        assertEquals("$5.00", ((TextView) row(0).findViewById(android.R.id.content)).getText().toString());
        StringBuilder names = new StringBuilder();
        // Row 0 is the CoupCash card, so titles are collected from row 1 onward.
        for (int i = 1; i < adapter().getItemCount(); i++) names.append(((TextView) row(i).findViewById(android.R.id.title)).getText()).append(';');
        assertEquals("Prairie Grill;Lincoln Hair Studio;Route 66 Mobile Mechanics;Capital Threads;", names.toString());
        // A business row opens BusinessViewerActivity with the Business serialized under retailer.
        row(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((Business) intent.getSerializableExtra("retailer")).getId());
        // Row 2 opens LocationViewerActivity with only a location id.
        row(2).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(301, intent.getLongExtra("location_id", 0));
    }

    /**
     * A page opened before the first fix loads once the fix arrives. The pages' listener compares
     * the new fix with the previous one on its own thread, while the refresh it starts on a worker
     * thread reads the new one.
     */
    @Test
    public void pageOpenedWithoutFixLoadsWhenFixArrives() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing every provider's last fix makes the launch start with no location.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(provider, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> page() instanceof FeaturedFragment && page().getView() != null && "Can't determine your location."
                .equals(((TextView) page().getView().findViewById(R.id.empty)).getText().toString()));
        // The first fix starts the load that was waiting.
        moveTo(39.80, -89.65);
        waitFor(() -> adapter().getItemCount() == 5);

        // Slot 0 holds what the listener thread reads, slot 1 what the worker thread reads.
        final Location[] seen = new Location[2];
        main.setLocationListener(location -> {
            seen[0] = main.getLastKnownLocation();
            // The worker is joined inside the listener, so its read happens during the update.
            Thread worker = new Thread(() -> seen[1] = main.getLastKnownLocation());
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        moveTo(39.78, -89.64);
        waitFor(() -> seen[1] != null && seen[1].getLatitude() == 39.78);
        // Within that same update the listener thread still reads the previous fix, while the
        // worker already reads the new one.
        assertEquals(39.80, seen[0].getLatitude(), 0);
    }
}
