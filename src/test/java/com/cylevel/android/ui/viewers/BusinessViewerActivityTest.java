/*
 * Tests BusinessViewerActivity's location list and the favourite heart it shares with
 * LocationViewerActivity. openBusiness fetches featured businesses from the client at a fixed
 * point, picks the one with the given id and passes it to the viewer as the "retailer" extra. It
 * then waits until the R.id.action_view list has rows. The list's rows are read by index through
 * rowText. The favourite test checks the menu icon, FavoritedBusinessProvider and the server's
 * favourites after each tap.
 */
package com.cylevel.android.ui.viewers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.providers.FavoritedBusinessProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.cylevel.android.ui.viewers.CouponViewerActivityTest.heart;
import static com.cylevel.android.ui.viewers.CouponViewerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessViewerActivityTest extends AppTestBase {

    private BusinessViewerActivity openBusiness(long id, String bitmapKey) throws Exception {
        // A fixed point used only to query the featured businesses.
        Location here = new Location("gps");
        here.setLatitude(39.80);
        here.setLongitude(-89.65);
        Business business = null;
        // The loop keeps the last business whose id matches; with no match the viewer receives a
        // null extra.
        for (Object b : client().getFeaturedBusinesses(here)) {
            if (((Business) b).getId() == id) business = (Business) b;
        }
        final BusinessViewerActivity viewer = Robolectric.buildActivity(BusinessViewerActivity.class,
                new Intent().putExtra("retailer", business).putExtra("bitmapInfo", bitmapKey)).setup().get();
        // The rows are filled in asynchronously, so the viewer is returned only once the list has
        // at least one child.
        waitFor(() -> list(viewer).getChildCount() > 0);
        return viewer;
    }

    private static LinearLayout list(BusinessViewerActivity viewer) {
        return (LinearLayout) viewer.findViewById(R.id.action_view);
    }

    private static String rowText(LinearLayout list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    /** The business viewer lists each location with its address and distance, and a tap opens that location. */
    @Test
    public void viewBusiness() throws Exception {
        signIn("tester@example.com", "secret1");
        BusinessViewerActivity viewer = openBusiness(1, null);
        assertEquals("Prairie Grill", viewer.getToolbar().getTitle().toString());
        assertEquals("Hearty plates from local farms.", text(viewer, R.id.message));
        LinearLayout list = list(viewer);
        // Row 0 is the "Locations" header and each later row is one location, so two locations
        // give three children.
        assertEquals(3, list.getChildCount());
        assertEquals("Locations", rowText(list, 0, android.R.id.title));
        assertEquals("Prairie Grill Springfield", rowText(list, 1, android.R.id.title));
        assertEquals("215 S 6th St, Springfield, IL 62701", rowText(list, 1, android.R.id.message));
        // The distance is shown in miles with two decimals, and each location row has its own
        // value.
        assertEquals("0.11 mi", rowText(list, 1, R.id.distance));
        assertEquals("2901 Wabash Ave, Springfield, IL 62704", rowText(list, 2, android.R.id.message));
        assertEquals("3.46 mi", rowText(list, 2, R.id.distance));

        list.getChildAt(2).performClick();
        // Row 2 is the business's second location, id 102.
        assertEquals(102, shadowOf(viewer).getNextStartedActivity().getLongExtra("location_id", -1));
    }

    /** Without a fix, and with an image key no longer in Ion's cache, the viewer lists the locations with no distance. */
    @Test
    public void viewBusinessWithoutFix() throws Exception {
        signIn("tester@example.com", "secret1");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known location on every provider leaves the viewer without a fix.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(provider, null);
        LinearLayout list = list(openBusiness(1, "evicted"));
        assertEquals(3, list.getChildCount());
        assertEquals("215 S 6th St, Springfield, IL 62701", rowText(list, 1, android.R.id.message));
        // Without a fix, the distance view holds an empty string.
        assertEquals("", rowText(list, 1, R.id.distance));
    }

    /** The business and location viewers' heart favourites and unfavourites on the server and in FavoritedBusinessProvider, showing the state; one favourited elsewhere gets the server's answer. */
    @Test
    public void favourite() throws Exception {
        signIn("tester@example.com", "secret1");
        Menu menu = openBusiness(2, null).getToolbar().getMenu();
        menu.performIdentifierAction(R.id.action_favorite, 0);
        // The icon switches to ic_favorite_active only once the add has gone through.
        waitFor(() -> shadowOf(menu.findItem(R.id.action_favorite).getIcon()).getCreatedFromResId() == R.drawable.ic_favorite_active);
        assertTrue(FavoritedBusinessProvider.contains(app, 2));
        // The server's favourites now list business 2 first.
        assertEquals(2, ((Business) client().getFavoritedBusinesses(null, null).get(0)).getId());

        // The second tap removes the favourite, both locally and on the server.
        menu.performIdentifierAction(R.id.action_favorite, 0);
        waitFor(() -> !FavoritedBusinessProvider.contains(app, 2));
        assertEquals(0, client().getFavoritedBusinesses(null, null).size());

        // Business 2 is favourited on the server directly, so the local provider still lacks it.
        // The next tap tries to add it again, and the server's refusal is shown as a toast.
        client().addFavoriteBusiness(2);
        menu.performIdentifierAction(R.id.action_favorite, 0);
        waitFor(() -> "This business is already favorited.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(FavoritedBusinessProvider.contains(app, 2));

        // Location 101 belongs to business 1, and the location viewer uses the ic_fav and
        // ic_fav_off icons instead of the business viewer's.
        final LocationViewerActivity location = LocationViewerActivityTest.openLocation(101, false);
        assertEquals(R.drawable.ic_fav_off, heart(location));
        location.getToolbar().getMenu().performIdentifierAction(R.id.action_favorite, 0);
        waitFor(() -> FavoritedBusinessProvider.contains(app, 1) && heart(location) == R.drawable.ic_fav);
        // A newly opened viewer also shows the heart as set, so the state is read on open rather
        // than only held by the first viewer.
        assertEquals(R.drawable.ic_fav, heart(LocationViewerActivityTest.openLocation(101, false)));
        location.getToolbar().getMenu().performIdentifierAction(R.id.action_favorite, 0);
        waitFor(() -> !FavoritedBusinessProvider.contains(app, 1) && heart(location) == R.drawable.ic_fav_off);
        // The one favourite left on the server is business 2 from the direct add above.
        assertEquals(1, client().getFavoritedBusinesses(null, null).size());
    }
}
