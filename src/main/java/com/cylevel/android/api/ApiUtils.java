package com.cylevel.android.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApiUtils {

    public static SimpleDateFormat getDateFormater() {
        return getDateFormatter(null);
    }

    /**
     * A trailing literal Z is matched as plain text and read in the default time zone. Otherwise a
     * numeric offset such as +02:00 is expected.
     */
    public static SimpleDateFormat getDateFormatter(String dateStr) {
        String endWith = "ZZZZZ";
        if (dateStr != null && dateStr.endsWith("Z")) {
            endWith = "'Z'";
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS" + endWith, Locale.getDefault());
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
