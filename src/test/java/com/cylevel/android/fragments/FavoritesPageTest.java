package com.cylevel.android.fragments;

import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.cylevel.android.R;
import com.cylevel.android.fragments.pages.FavoritesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavoritesPageTest extends PageTestBase {

    /** Favourites lists the server's favourite businesses nearest first, sorts them by name and filters by category. */
    @Test
    public void favoritesSortAndFilter() throws Exception {
        for (long id = 1; id <= 4; id++) client().addFavoriteBusiness(id);
        start();
        drawer(5);
        waitFor(() -> page() instanceof FavoritesFragment && adapter().getItemCount() == 8);
        assertEquals("Prairie Grill;Lincoln Hair Studio;Route 66 Mobile Mechanics;Capital Threads;", names());
        assertTrue(menu().findItem(R.id.action_sort_default).isChecked());
        pick(R.id.action_sort_coupans);
        waitFor(() -> names().equals("Route 66 Mobile Mechanics;Prairie Grill;Lincoln Hair Studio;Capital Threads;"));
        assertTrue(menu().findItem(R.id.action_sort_coupans).isChecked());
        ((Spinner) row(1).findViewById(R.id.spinner)).setSelection(1);
        waitFor(() -> names().equals("Prairie Grill;"));
    }

    /** A category stored past the list the server now sends falls back to none instead of failing the load. */
    @Test
    public void categoryPastListFallsBackToNone() throws Exception {
        client().addFavoriteBusiness(1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("favorites_topcategory", 6).commit();
        start();
        drawer(5);
        waitFor(() -> page() instanceof FavoritesFragment && names().equals("Prairie Grill;"));
        assertEquals("Any", ((Spinner) row(1).findViewById(R.id.spinner)).getSelectedItem().toString());
    }
}
