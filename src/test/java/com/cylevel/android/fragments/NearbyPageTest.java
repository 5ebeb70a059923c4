/*
 * Drives the Nearby page: its distance order, its load more row and its quick filter. Row 0 holds
 * the filter spinner, the locations follow, and a LoadMoreCard ends the first page. Load more adds
 * a row, and choosing a category narrows the list.
 */
package com.cylevel.android.fragments;

import android.widget.Spinner;

import com.cylevel.android.R;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.fragments.pages.NearbyFragment;
import com.cylevel.android.misc.LoadMoreCard;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NearbyPageTest extends PageTestBase {

    /** Nearby lists locations nearest first, loads page 2 on "load more" and narrows to a quick-filter category. */
    @Test
    public void nearbyPagesAndFilters() throws Exception {
        start();
        drawer(1);
        // Seven rows: the filter row, five locations and the load more card.
        waitFor(() -> page() instanceof NearbyFragment && adapter().getItemCount() == 7);
        assertTrue(adapter().getItem(6) instanceof LoadMoreCard);
        // Distances must not fall from row 1 to row 5, starting from 0.
        double last = 0;
        for (int i = 1; i < 6; i++) {
            double distance = ((BusinessLocation) adapter().getItem(i)).getDistance();
            assertTrue(distance >= last);
            last = distance;
        }
        // Loading the next page adds one row to the list.
        row(6).performClick();
        waitFor(() -> adapter().getItemCount() == 8);
        assertEquals("Prairie Grill Downtown;Sangamon Cinema;Lincoln Hair Studio;Route 66 Mobile Mechanics;"
                + "Capital Threads Wabash;Prairie Grill West;Capital Threads Chatham;", names());
        ((Spinner) row(0).findViewById(R.id.spinner)).setSelection(1);
        waitFor(() -> names().equals("Prairie Grill Downtown;Prairie Grill West;"));
    }
}
