/*
 * Models opening hours as one or more weekdays that share a start and an end time, read from API
 * JSON. parseMany merges entries that have equal times, adds an entry without times for each
 * weekday still uncovered, and sorts the result by each entry's last day. parseManyNoProcessing
 * returns the entries exactly as parsed. getDaysDisplay turns the day list into a label from the
 * R.array.days string resource, and getJSON writes the days as an array.
 */
package com.cylevel.android.api.data;

import android.content.Context;

import com.cylevel.android.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hours implements Serializable {

    /**
     * Parsed from "HH:mm:ss", so only the time-of-day fields carry meaning. Both are null on
     * entries made by Hours(int).
     */
    private Calendar startTime, endTime;

    /**
     * Kept in ascending index order by parseMany; getDaysDisplay and HoursComparator depend on the
     * first and last entries.
     */
    final List<Day> days;

    /**
     * Days of week
     */
    public static enum Day {

        Sunday(1), Monday(2), Tuesday(3), Wednesday(4), Thursday(5), Friday(6), Saturday(7);

        /**
         * Indexes follow Calendar.DAY_OF_WEEK numbering, with Sunday as 1. Any value outside 1–7
         * maps to Sunday.
         */
        public static Day fromIndex(int index) {
            switch (index) {
                case 1:
                    return Sunday;
                case 2:
                    return Monday;
                case 3:
                    return Tuesday;
                case 4:
                    return Wednesday;
                case 5:
                    return Thursday;
                case 6:
                    return Friday;
                case 7:
                    return Saturday;
            }
            return Sunday;
        }

        private final int index;

        private Day(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private Hours() {
        days = new ArrayList<Day>();
    }

    /**
     * A filler entry with one day and no times.
     */
    private Hours(int day) {
        this();

        days.add(Day.fromIndex(day));
    }

    /**
     * With neither "day" nor "days" present, the day list stays empty. start_time and end_time are
     * required, and getString throws JSONException without them.
     */
    private Hours(JSONObject json) throws ParseException, JSONException {
        this();
        if (json.has("day")) { // Single day
            days.add(Day.fromIndex(json.getInt("day")));
        } else if (json.has("days")) { // Multiple days

            JSONArray jDays = json.getJSONArray("days");
            for (int i = 0; i < jDays.length(); i++) {
                days.add(Day.fromIndex(jDays.getInt(i)));
            }
        }

        // Start and end times
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        this.startTime = new GregorianCalendar();
        this.startTime.setTime(sdf.parse(json.getString("start_time")));

        this.endTime = new GregorianCalendar();
        this.endTime.setTime(sdf.parse(json.getString("end_time")));
    }

    private String getDayName(Context context, int day) {
        // Day index 1 reads element 0, so the resource needs an entry for each of the seven
        // indexes.
        return context.getResources().getStringArray(R.array.days)[day - 1];
    }

    /**
     * Parses many Hours.
     *
     * @param json Array of hours from API.
     * @return List of Hours.
     * @throws ParseException
     * @throws JSONException
     */
    public static List<Hours> parseMany(JSONArray json) throws ParseException, JSONException {
        // An empty array yields an empty list, not seven filler entries.
        if (json.length() == 0) {
            return new ArrayList<Hours>();
        }

        List<Hours> hours = new ArrayList<Hours>();
        List<Integer> indexesToIgnore = new ArrayList<Integer>();

        // Consolidate hours for days that are the same.
        for (int i = 0; i < json.length(); i++) {
            if (indexesToIgnore.contains(i)) { // Skip we've already recorded it
                continue;
            }

            Hours h = new Hours(json.getJSONObject(i));
            for (int j = i + 1; j < json.length(); j++) { // Find duplicates
                // Check for duplicates.
                Hours duplicate = new Hours(json.getJSONObject(j));
                // equals compares only the times, so entries for different days with the same
                // hours merge. For example, Monday 9–17, Tuesday 9–17 and Saturday 10–14 give
                // [Monday, Tuesday] and [Saturday].
                if (!indexesToIgnore.contains(j) && duplicate.equals(h)) {
                    h.days.addAll(duplicate.days); // Add days to the first h entry and sort.
                    // Sorting after each merge keeps the days ascending, which the consecutive-day
                    // check in getDaysDisplay relies on.
                    Collections.sort(h.days, new DaysComparator());
                    indexesToIgnore.add(j); // Add duplicate's index to ignore list.
                }
            }

            if (!indexesToIgnore.contains(i)) {
                hours.add(h);
            }
        }

        // Add an entry without times for every day of the week not yet covered.
        for (int j = 1; j <= 7; j++) {
            boolean exist = false;
            for (Hours h : hours) {
                for (Day day : h.days) {
                    if (day.getIndex() == j) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    break;
                }
            }
            if (!exist) {
                hours.add(new Hours(j));
            }
        }

        Collections.sort(hours, new HoursComparator());

        return hours;
    }

    /**
     * One entry per element, in order, with no merging or filling.
     */
    public static List<Hours> parseManyNoProcessing(JSONArray json) throws ParseException, JSONException {
        List<Hours> hours = new ArrayList<Hours>();
        for (int i = 0; i < json.length(); i++) {
            hours.add(new Hours(json.getJSONObject(i)));
        }

        return hours;
    }

    @Override
    public boolean equals(Object o) {
        // True only when both objects have all four times set and they match to the millisecond.
        // Days are ignored, and filler entries compare unequal to everything, themselves included.
        if (o instanceof Hours) {
            Hours h = (Hours) o;

            if (getStartTime() != null && getEndTime() != null
                    && h.getStartTime() != null && h.getEndTime() != null) {

                return h.getStartTime().getTimeInMillis() == this.getStartTime().getTimeInMillis()
                        && h.getEndTime().getTimeInMillis() == this.getEndTime().getTimeInMillis();
            }
        }

        return false;
    }

    public List<Day> getDays() {
        return days;
    }

    /**
     * Consecutive days show only the first and last day, joined by a dash; other days are listed,
     * joined by commas. An empty days list throws.
     */
    public String getDaysDisplay(Context context) {
        if (days.size() == 1) {
            return getDayName(context, days.get(0).getIndex());
        } else if (days.get(days.size() - 1).getIndex() - days.get(0).getIndex() == days.size() - 1) {
            return getDayName(context, days.get(0).getIndex()) + " — " + getDayName(context, days.get(days.size() - 1).getIndex());
        } else {
            String display = getDayName(context, days.get(0).getIndex());
            for (int i = 1; i < days.size(); i++) {
                display += ", " + getDayName(context, days.get(i).getIndex());
            }
            return display;
        }
    }


    public Calendar getEndTime() {
        return endTime;
    }

    /**
     * Always writes a "days" array, even for one day, which Hours(JSONObject) reads back. Both
     * times must be set, and entries from Hours(int) have none.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();

        JSONArray jsonDays = new JSONArray();
        for (Day day : days) {
            jsonDays.put(day.getIndex());
        }
        json.put("days", jsonDays);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        json.put("start_time", sdf.format(startTime.getTime()));
        json.put("end_time", sdf.format(endTime.getTime()));

        return json;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    static class DaysComparator implements Comparator<Day> {
        @Override
        public int compare(Day lhs, Day rhs) {
            // Ascending by day index.
            return lhs.getIndex() < rhs.getIndex() ? -1 : lhs.getIndex() > rhs.getIndex() ? 1 : 0;
        }
    }

    static class HoursComparator implements Comparator<Hours> {
        @Override
        public int compare(Hours lhs, Hours rhs) {
            // Orders entries by the index of their last day, ascending. It never returns 0: when
            // the last days are equal, lhs is placed after rhs.
            return rhs.days.get(rhs.days.size() - 1).getIndex() > lhs.days.get(lhs.days.size() - 1).getIndex() ? -1 : 1;
        }
    }
}
