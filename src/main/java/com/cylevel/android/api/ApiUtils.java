package com.cylevel.android.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApiUtils {

    public static SimpleDateFormat getDateFormater() {
        return getDateFormatter(null);
    }

    /**
     * A trailing Z is matched as plain text and read as UTC. Otherwise a numeric offset such as
     * +02:00 is expected.
     */
    public static SimpleDateFormat getDateFormatter(String dateStr) {
        String endWith = "ZZZZZ";
        if (dateStr != null && dateStr.endsWith("Z")) {
            endWith = "'Z'";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS" + endWith, Locale.getDefault());
        if (endWith.equals("'Z'"))
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Unparseable input is rethrown unchecked, wrapping the ParseException.
     */
    public static Date parseDate(String dateStr) {
        try {
            return getDateFormatter(dateStr).parse(dateStr);
        } catch (ParseException pe) {
            throw new RuntimeException(pe);
        }
    }
}
