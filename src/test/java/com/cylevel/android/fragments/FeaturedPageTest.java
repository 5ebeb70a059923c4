package com.cylevel.android.fragments;

import android.content.Intent;
import android.widget.TextView;

import com.cylevel.android.api.data.Business;
import com.cylevel.android.ui.viewers.BusinessViewerActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeaturedPageTest extends PageTestBase {

    /** J8: the start page shows the CoupCash card, then the featured businesses; a tap opens the right viewer. */
    @Test
    public void startPageShowsCoupCashAndBusinesses() throws Exception {
        client().addCoupon(1001);
        start();
        assertEquals("Your CoupCash", ((TextView) row(0).findViewById(android.R.id.title)).getText().toString());
        assertEquals("$5.00", ((TextView) row(0).findViewById(android.R.id.content)).getText().toString());
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < adapter().getItemCount(); i++) names.append(((TextView) row(i).findViewById(android.R.id.title)).getText()).append(';');
        assertEquals("Prairie Grill;Lincoln Hair Studio;Route 66 Mobile Mechanics;Capital Threads;", names.toString());
        row(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((Business) intent.getSerializableExtra("retailer")).getId());
        row(2).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(301, intent.getLongExtra("location_id", 0));
    }
}
