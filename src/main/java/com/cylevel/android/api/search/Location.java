/*
 * Copies a latitude and longitude from an Android location, with an optional integer range, and
 * renders them as the location object of a search query.
 */
package com.cylevel.android.api.search;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
    private final double lng;
    private final double lat;
    private final int range;

    public Location(int range, android.location.Location location) {
        this.range = range;
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    public Location(android.location.Location location) {
        // -1 means no range, and getJSON then leaves out the "range" key. A range of 0 is still
        // sent.
        this.range = -1;
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("lat", lat);
        obj.put("lng", lng);
        if (range > -1)
            obj.put("range", range);
        return obj;
    }
}
