package com.cylevel.android.fragments;

import android.support.v7.widget.SearchView;

import com.cylevel.android.R;
import com.cylevel.android.fragments.pages.FeaturedFragment;
import com.cylevel.android.fragments.pages.SearchFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SearchPageTest extends PageTestBase {

    /** A query submitted in the action bar's SearchView opens the matching locations, and Back returns to the page before. */
    @Test
    public void searchFromActionBar() throws Exception {
        start();
        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery("grill", true);
        waitFor(() -> page() instanceof SearchFragment && adapter().getItemCount() == 2);
        assertEquals("Prairie Grill Downtown;Prairie Grill West;", names());
        assertEquals("grill", page().getArguments().getString("title"));
        main.onBackPressed();
        waitFor(() -> page() instanceof FeaturedFragment);
    }
}
