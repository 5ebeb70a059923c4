package com.cylevel.android.silklegacy.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates and times as text in the device language, in the calendar's own time zone.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    private static String format(String pattern, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * For example "Mar 5, 2016" with both flags, "March 5" with neither.
     *
     * @param includeYear Ends the date with the year.
     * @param shortMonth  Abbreviates the month name.
     */
    public static String toStringDate(Calendar date, boolean includeYear, boolean shortMonth) {
        return format((shortMonth ? "MMM" : "MMMM") + " d" + (includeYear ? ", yyyy" : ""), date);
    }

    /**
     * For example "9:30 AM".
     */
    public static String toStringTime(Calendar time) {
        return format("h:mm a", time);
    }

    /**
     * Date, time and zone in full, for example "2016-03-05 09:30:00 GMT".
     */
    public static String toStringLong(Calendar date) {
        return format("yyyy-MM-dd HH:mm:ss z", date);
    }
}
