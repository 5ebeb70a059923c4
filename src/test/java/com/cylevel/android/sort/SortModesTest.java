/*
 * Tests the sort helpers for the expiring-soon, favorite-business and wallet lists. Each helper
 * reads its mode from the default shared preferences under its own key, set here by mode(). Every
 * place lies at longitude 0, and mHere sits at 0,0, so distance order is latitude order. The ids
 * helper reduces a list to "id;" text for comparison, and each mode's expected order is traced
 * from the fixture values.
 */
package com.cylevel.android.sort;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Coupon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SortModesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * A new Location has latitude and longitude 0, so it serves as the origin for every distance.
     */
    private final Location mHere = new Location("gps");

    /**
     * Builds a place at the given latitude and longitude 0, so its distance from mHere grows with
     * north.
     */
    private static JSONObject place(long id, double north) throws Exception {
        return new JSONObject().put("id", id).put("name", "L" + id).put("address", "a").put("city", "c").put("state", "s")
                .put("zip_code", "z").put("location", new JSONObject().put("lat", north).put("lng", 0));
    }

    /**
     * commit() writes synchronously, so the next sort already sees the mode.
     */
    private void mode(String key, int mode) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(key, mode).commit();
    }

    /**
     * Checks BusinessLocation before Business and treats anything else as a Coupon, taking the
     * location id, business id or coupon id in that order.
     */
    private static String ids(List<?> items) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            out.append(item instanceof BusinessLocation ? ((BusinessLocation) item).getLocationId()
                    : item instanceof Business ? ((Business) item).getId() : ((Coupon) item).getId()).append(';');
        }
        return out.toString();
    }

    private static BusinessLocation expiring(long id, String category, String business, int day, double north) throws Exception {
        return new BusinessLocation(place(id, north).put("category", category).put("business", business)
                .put("expires_next_date", "2030-01-0" + day + "T00:00:00.000+0000"), true);
    }

    /** ExpiringSoonSort: expiration (also any unknown mode), distance with location-less rows last, category, retailer. */
    @Test
    public void expiringSoonModes() throws Exception {
        // Fixtures: 1 has category a, retailer b, day 3 and latitude 0.02; 2 has c, a, day 1 and
        // 0.03; 3 has b, c, day 2 and 0.01. So expiration gives 2;3;1, distance 3;1;2, category
        // 1;3;2 and retailer 2;1;3.
        List<BusinessLocation> list = new ArrayList<>(Arrays.asList(
                expiring(1, "a", "b", 3, 0.02), expiring(2, "c", "a", 1, 0.03), expiring(3, "b", "c", 2, 0.01)));
        // Mode 9 is unknown and falls back to expiration, giving 2;3;1 again.
        String[] expected = {"2;3;1;", "3;1;2;", "1;3;2;", "2;1;3;", "2;3;1;"};
        int[] modes = {ExpiringSoonSort.MODE_EXPIRATION, ExpiringSoonSort.MODE_DISTANCE, ExpiringSoonSort.MODE_CATEGORY,
                ExpiringSoonSort.MODE_RETAILER, 9};
        for (int i = 0; i < modes.length; i++) {
            mode("expiringsoon_sort_mode", modes[i]);
            // Reversing before each sort changes the input order from the last result.
            Collections.reverse(list);
            ExpiringSoonSort.sort(mContext, list, mHere);
            assertEquals(expected[i], ids(list));
        }
        mode("expiringsoon_sort_mode", ExpiringSoonSort.MODE_DISTANCE);
        // A BusinessLocation with no location, whose id reads as 0, is put first and must end up
        // last under the distance sort.
        list.add(0, new BusinessLocation());
        ExpiringSoonSort.sort(mContext, list, mHere);
        assertEquals("3;1;2;0;", ids(list));
    }

    /** FavoriteBusinessSort: distance to each business's nearest location (also any unknown mode), name A-Z, name Z-A. */
    @Test
    public void favoriteBusinessModes() throws Exception {
        // Each row holds id, name, then one or more latitudes. Beta's nearest place is 0.01,
        // Alpha's 0.02 and Gamma's 0.03, so distance gives 1;2;3, A-Z gives 2;1;3 and Z-A gives
        // 3;1;2.
        String[][] businesses = {{"3", "Gamma", "0.03"}, {"2", "Alpha", "0.02"}, {"1", "Beta", "0.05", "0.01"}};
        JSONArray json = new JSONArray();
        for (String[] b : businesses) {
            JSONArray locations = new JSONArray();
            // Location ids start at 12 because they are derived from the latitude's index in the
            // row.
            for (int i = 2; i < b.length; i++) locations.put(place(10 + i, Double.parseDouble(b[i])));
            json.put(new JSONObject().put("id", Long.parseLong(b[0])).put("name", b[1]).put("message", "").put("image_url", "")
                    .put("category", "").put("subcategory", "").put("locations", locations));
        }
        String[] expected = {"1;2;3;", "2;1;3;", "3;1;2;", "1;2;3;"};
        int[] modes = {FavoriteBusinessSort.MODE_DISTANCE, FavoriteBusinessSort.MODE_NAME_AZ, FavoriteBusinessSort.MODE_NAME_ZA, 9};
        for (int i = 0; i < modes.length; i++) {
            // Parsing again on each pass gives every mode the same starting order.
            List<Business> list = Business.parseMany(json, true);
            mode("favoritebusinesses_sort_mode", modes[i]);
            FavoriteBusinessSort.sort(mContext, list, mHere);
            assertEquals(expected[i], ids(list));
        }
    }

    /** WalletSort: SQL order per mode, none for distance or unknown modes; in memory, nearest valid location first and online coupons last. */
    @Test
    public void walletModes() throws Exception {
        // getSortModeValue gives an SQL ORDER BY clause per mode, and null for distance and for
        // the unknown mode 9.
        String[] expected = {null, "category ASC", "business ASC", null};
        int[] modes = {WalletSort.MODE_DISTANCE, WalletSort.MODE_CATEGORY, WalletSort.MODE_RETAILER, 9};
        for (int i = 0; i < modes.length; i++) {
            WalletSort.setSortOrderMode(mContext, modes[i]);
            assertEquals(expected[i], WalletSort.getSortModeValue(mContext));
        }
        List<Coupon> coupons = new ArrayList<>();
        // Coupon 1 has no valid locations and sorts after the others. Coupon 2's nearest place is
        // 0.03 (out of 0.05 and 0.03), and coupon 3's is 0.04, giving 2;3;1.
        coupons.add(new Coupon(new JSONObject().put("id", 1)));
        coupons.add(new Coupon(new JSONObject().put("id", 2).put("valid_locations", new JSONArray()
                .put(place(1, 0.05).getJSONObject("location")).put(place(2, 0.03).getJSONObject("location")))));
        coupons.add(new Coupon(new JSONObject().put("id", 3).put("valid_locations", new JSONArray()
                .put(place(3, 0.04).getJSONObject("location")))));
        Collections.sort(coupons, new WalletSort.DistanceSorter(mHere));
        assertEquals("2;3;1;", ids(coupons));
    }
}
