/*
 * Checks how Hours groups opening times into per-day entries and how a BusinessLocation chooses
 * the entry for today. Day indices follow Calendar.DAY_OF_WEEK, where 1 is Sunday, as the today
 * checks confirm. parseMany merges days that share the same times, fills every day left uncovered
 * with a closed entry that has a null start, and sorts the entries by their last day.
 * getTodayHours picks from that list by the current weekday.
 */
package com.cylevel.android.api.data;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HoursTest {

    /**
     * Turns each entry into its day label, using the application context for the day names.
     */
    private static List<String> days(List<Hours> hours) {
        List<String> days = new ArrayList<>();
        for (Hours h : hours) days.add(h.getDaysDisplay(RuntimeEnvironment.getApplication()));
        return days;
    }

    /** parseMany merges entries with equal times (days sorted; apart ones listed), maps an unknown day to Sunday, adds closed days, orders by last day. */
    @Test
    public void parseMany() throws Exception {
        // Days 3 and 2 share 9 to 17 and merge into Monday — Tuesday; the unknown day 9 becomes
        // Sunday's 12 to 16; day 7 is Saturday's 10 to 14; Wednesday, Thursday and Friday are
        // added as closed.
        List<Hours> hours = Hours.parseMany(new JSONArray("[{'day':3,'start_time':'09:00:00','end_time':'17:00:00'},"
                + "{'day':7,'start_time':'10:00:00','end_time':'14:00:00'},"
                + "{'days':[2],'start_time':'09:00:00','end_time':'17:00:00'},"
                + "{'day':9,'start_time':'12:00:00','end_time':'16:00:00'}]"));
        assertEquals(Arrays.asList("Sunday", "Monday — Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"), days(hours));
        assertEquals(12, hours.get(0).getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(17, hours.get(1).getEndTime().get(Calendar.HOUR_OF_DAY));
        // Index 2 is Wednesday, a closed entry with no start time.
        assertNull(hours.get(2).getStartTime());
        assertEquals(14, hours.get(5).getEndTime().get(Calendar.HOUR_OF_DAY));

        // Days 2 and 4 are not adjacent, so they are listed with a comma; sorted by last day, the
        // order is closed Sunday (1), closed Tuesday (3), then this pair (4), which puts it at
        // index 2.
        assertEquals("Monday, Wednesday", days(Hours.parseMany(new JSONArray("[{'day':2,'start_time':'09:00:00','end_time':'17:00:00'},"
                + "{'day':4,'start_time':'09:00:00','end_time':'17:00:00'}]"))).get(2));
        // An empty array adds no closed days.
        assertTrue(Hours.parseMany(new JSONArray()).isEmpty());
    }

    /** A location's hours for today are the entry covering today, or today's closed entry, or null without hours. */
    @Test
    public void todayHours() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        JSONObject json = new JSONObject("{'id':1,'name':'n','address':'a','city':'c','state':'s','zip_code':'z','location':{'lat':1,'lng':2}}");
        json.put("hours", new JSONArray().put(new JSONObject("{'start_time':'08:00:00','end_time':'20:00:00'}").put("day", today)));
        assertEquals(8, new BusinessLocation(json, true).getTodayHours().getStartTime().get(Calendar.HOUR_OF_DAY));

        // today % 7 + 1 is tomorrow, wrapping Saturday (7) to Sunday (1), so today falls back to a
        // closed entry.
        json.put("hours", new JSONArray().put(new JSONObject("{'start_time':'08:00:00','end_time':'20:00:00'}").put("day", today % 7 + 1)));
        Hours closed = new BusinessLocation(json, true).getTodayHours();
        assertEquals(today, closed.getDays().get(0).getIndex());
        assertNull(closed.getStartTime());
        json.remove("hours");
        // With no hours key the location has no entry at all, not even a closed one.
        assertNull(new BusinessLocation(json, true).getTodayHours());
    }
}
