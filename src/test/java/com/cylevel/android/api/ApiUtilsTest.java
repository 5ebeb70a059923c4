package com.cylevel.android.api;

import org.junit.After;
import org.junit.Test;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ApiUtilsTest {

    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /** Server timestamps: numeric offsets give the instant, a trailing Z means UTC, milliseconds are required. */
    @Test
    public void parseDate() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        long instant = 1467331199000L;
        assertEquals(instant, ApiUtils.parseDate("2016-06-30T23:59:59.000+0000").getTime());
        assertEquals(instant, ApiUtils.parseDate("2016-06-30T18:59:59.000-0500").getTime());
        assertEquals(instant, ApiUtils.parseDate("2016-06-30T23:59:59.000Z").getTime());
        try {
            ApiUtils.parseDate("2016-06-30T23:59:59+0000");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ParseException);
        }
    }

    /** What getDateFormater writes (the provider expiry the client keeps) parses back to the same instant. */
    @Test
    public void formatReadsBack() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Date when = new Date(1467331199123L);
        assertEquals(when, ApiUtils.parseDate(ApiUtils.getDateFormater().format(when)));
    }
}
