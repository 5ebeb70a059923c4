/*
 * Drives the Expiring Soon page through the main screen. The first test checks each location's
 * expiry label and the three sort options of the options menu. The second stores a quick filter
 * before start, empties the cached categories, then opens the page to check that the load falls
 * back to All. Row 0 holds the filter spinner, and rows 1 to 4 hold locations.
 */
package com.cylevel.android.fragments;

import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.fragments.pages.ExpiringSoonFragment;
import com.cylevel.android.providers.CategoryProvider;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExpiringSoonPageTest extends PageTestBase {

    /** Expiring soon shows each location's next expiry, soonest first, and reorders through the sort menu. */
    @Test
    public void expiringSoonShowsExpiryAndSorts() throws Exception {
        start();
        drawer(2);
        // Five rows: the filter row and four locations.
        waitFor(() -> page() instanceof ExpiringSoonFragment && adapter().getItemCount() == 5);
        assertEquals("Lincoln Hair Studio;Prairie Grill Downtown;Prairie Grill West;Route 66 Mobile Mechanics;", names());
        for (int i = 1; i < 5; i++) {
            // Formats the expiry with the default locale, the same format the row label must use.
            String date = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
                    .format(new Date(((BusinessLocation) adapter().getItem(i)).getExpiresNextDate()));
            assertEquals("Expires " + date, ((TextView) row(i).findViewById(R.id.countExpires)).getText().toString());
        }
        // Popularity is the sort that is checked on arrival.
        assertTrue(menu().findItem(R.id.action_sort_popularity).isChecked());
        pick(R.id.sortDistance);
        // Sorting by distance gives a different order, and the menu check follows the pick.
        waitFor(() -> names().equals("Prairie Grill Downtown;Lincoln Hair Studio;Route 66 Mobile Mechanics;Prairie Grill West;"));
        assertTrue(menu().findItem(R.id.sortDistance).isChecked());
        pick(R.id.action_sort_value);
        waitFor(() -> names().equals("Route 66 Mobile Mechanics;Prairie Grill Downtown;Prairie Grill West;Lincoln Hair Studio;"));
    }

    /** An other-category stored past the cached categories, here emptied, falls back to All instead of failing the load. */
    @Test
    public void otherCategoryPastCacheFallsBackToAll() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("expiringsoon_quickfilter", "1:3").commit();
        start();
        // Clearing after start and before the page opens leaves the stored filter pointing past
        // the cache.
        CategoryProvider.clear(app);
        drawer(2);
        waitFor(() -> page() instanceof ExpiringSoonFragment && adapter().getItemCount() == 5);
        assertEquals("All", ((Spinner) row(0).findViewById(R.id.spinner)).getSelectedItem().toString());
    }
}
