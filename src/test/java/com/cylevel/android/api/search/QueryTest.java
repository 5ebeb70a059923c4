package com.cylevel.android.api.search;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    private static String json(Query query) throws Exception {
        Method getJSON = Query.class.getDeclaredMethod("getJSON");
        getJSON.setAccessible(true);
        return getJSON.invoke(query).toString();
    }

    /** Filters are sent as attribute, lower-case type, value and excludes; one with a null value is left out of the scope. */
    @Test
    public void scope() throws Exception {
        Scope scope = new Scope();
        scope.add(new Filter("category", Filter.Type.EQUAL_TO, "Food & Dining"));
        scope.add(new Filter("subcategory", Filter.Type.EQUAL_TO, (String) null));
        scope.add(new Filter("number_of_coupons_active", Filter.Type.EQUAL_TO, "0").setExcludes(true));
        assertEquals(2, scope.size());
        assertEquals("[{\"attribute\":\"category\",\"type\":\"equal_to\",\"value\":\"Food & Dining\",\"excludes\":false},"
                + "{\"attribute\":\"number_of_coupons_active\",\"type\":\"equal_to\",\"value\":\"0\",\"excludes\":true}]",
                scope.getJSON().toString());
    }

    /** A query sends its text, page and location; the scope only when a filter holds a value, the range only when given. */
    @Test
    public void query() throws Exception {
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(39.8);
        fix.setLongitude(-89.65);
        Query plain = new Query("", 2).setLocation(new Location(fix));
        plain.addFilter(new Filter("category", Filter.Type.EQUAL_TO, (String) null));
        assertEquals("{\"query\":\"\",\"page\":2,\"location\":{\"lat\":39.8,\"lng\":-89.65}}", json(plain));

        Query ranged = new Query("grill", 1).setLocation(new Location(0, fix));
        ranged.addFilter(new Filter("category", Filter.Type.EQUAL_TO, "Food & Dining"));
        assertEquals(new JSONObject("{'query':'grill','page':1,'scope':[{'attribute':'category','type':'equal_to',"
                + "'value':'Food & Dining','excludes':false}],'location':{'lat':39.8,'lng':-89.65,'range':0}}").toString(), json(ranged));
    }
}
