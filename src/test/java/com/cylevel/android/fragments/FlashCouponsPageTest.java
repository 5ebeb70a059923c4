/*
 * Checks the Flash Coupons page on a backend restarted with an extra flash coupon at every
 * business. flashEverywhere rewrites the catalogue into a temporary file, restarts the server on
 * the proxy port with that file, and signs in again. The test then opens the redeemed page and the
 * flash page from the drawer and checks which drawer row is activated. It also checks that a row
 * tap starts exactly one viewer and that load more adds rows. Last, it checks that pausing saves
 * the flash page for a new MainActivity, while the paused one can still switch to Featured.
 */
package com.cylevel.android.fragments;

import android.content.Intent;

import com.cylevel.android.fragments.pages.FeaturedFragment;
import com.cylevel.android.fragments.pages.FlashCouponsFragment;
import com.cylevel.android.fragments.pages.RedeemedFragment;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlashCouponsPageTest extends PageTestBase {

    /** Restarts the backend with a flash coupon at every business, so the flash list has two pages. */
    private void flashEverywhere() throws Exception {
        // Read relative to the working directory, then extended in memory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8));
        JSONArray businesses = data.getJSONArray("businesses");
        for (int i = 0; i < businesses.length(); i++) {
            // Each business gets a coupon with its own id, 9000 plus its index, and the flash flag
            // set.
            businesses.getJSONObject(i).getJSONArray("coupons").put(new JSONObject().put("id", 9000 + i)
                    .put("offer_code", "F" + i).put("header", "Flash").put("description", "Flash").put("value", 1)
                    .put("media_url", "/images/coupons/1003.png").put("start", -0.1).put("end", 0.5).put("flash", true));
        }
        // The temporary file is removed when the JVM exits.
        File catalogue = File.createTempFile("catalogue", ".json");
        catalogue.deleteOnExit();
        Files.write(catalogue.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped first so that the new one can take the same port.
        server.stop();
        // The property only needs to be set while the server starts; the finally block clears it,
        // so later starts use the default catalogue.
        System.setProperty("backend.catalogue", catalogue.getPath());
        try {
            server = BackendServer.start(Integer.getInteger("http.proxyPort"));
        } finally {
            System.clearProperty("backend.catalogue");
        }
        signIn("tester@example.com", "secret1");
    }

    /**
     * After redemption history, the drawer's Flash Coupons row opens the flash page; a flash
     * row tap opens one flash viewer, and "load more" adds the next page without dropping a row.
     */
    @Test
    public void flashTapOpensOneViewerAndLoadMoreKeepsRows() throws Exception {
        flashEverywhere();
        start();
        // Opening the redeemed page first makes the flash page's activation replace another row's.
        drawer(7);
        waitFor(() -> page() instanceof RedeemedFragment);
        assertTrue(drawerRow(7).isActivated());
        assertFalse(drawerRow(6).isActivated());
        drawer(6);
        // Six rows, a page of flash locations plus a load more row.
        waitFor(() -> page() instanceof FlashCouponsFragment && adapter().getItemCount() == 6);
        assertEquals(6, main.mPage);
        assertTrue(drawerRow(6).isActivated());
        assertFalse(drawerRow(0).isActivated());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        row(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(301, intent.getLongExtra("location_id", 0));
        assertTrue(intent.getBooleanExtra("is_flash", false));
        // The tap started exactly one viewer.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 5 is load more; the next page adds one row, and every earlier row stays.
        row(5).performClick();
        waitFor(() -> adapter().getItemCount() == 7);
        assertEquals("Prairie Grill Downtown;Sangamon Cinema;Lincoln Hair Studio;Route 66 Mobile Mechanics;"
                + "Capital Threads Wabash;Prairie Grill West;Capital Threads Chatham;", names());
        // Leaving saves the Flash page, so a relaunch opens it; back in this screen, Featured opens.
        MainActivity first = main;
        controller.pause();
        // A fresh MainActivity must open on the page that was saved.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> page() instanceof FlashCouponsFragment);
        // Switches back to the first activity, which must still work after resume.
        main = first;
        controller.resume();
        drawer(0);
        waitFor(() -> page() instanceof FeaturedFragment);
    }
}
