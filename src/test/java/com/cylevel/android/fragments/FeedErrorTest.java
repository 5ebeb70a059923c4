/*
 * Checks how a feed page handles a load against a backend that is down. The server stops before
 * the Nearby page opens. The first failure must show the same message as a toast and as the empty
 * text, and hide the progress view. A pull refresh started by hand must then stop its spinner and
 * leave the list empty.
 */
package com.cylevel.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.fragments.pages.NearbyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedErrorTest extends PageTestBase {

    /** A failed load shows its error as toast and empty text, hides the progress view and ends a pull's spinner. */
    @Test
    public void failedLoadShowsErrorAndStopsSpinner() throws Exception {
        start();
        // Stopping before the page opens makes its first load fail.
        server.stop();
        drawer(1);
        waitFor(() -> page() instanceof NearbyFragment && ShadowToast.getTextOfLatestToast() != null);
        TextView empty = (TextView) page().getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("Could not reach the server"));
        assertEquals(empty.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page().getView().findViewById(R.id.progress).getVisibility());
        // The page's root view is the SwipeRefreshLayout.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page().getView();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(0, adapter().getItemCount());
    }
}
