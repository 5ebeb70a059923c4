/*
 * Holds an unchangeable latitude/longitude pair with an optional id, built from plain numbers,
 * from a [lat, lng] JSON array, or from an object with "lat", "lng" and an optional "id". convert
 * produces an android.location.Location so distances can be measured. getJSON writes only lat and
 * lng, so an id is lost when the object is parsed again; getJSONArray matches the array
 * constructor.
 */
package com.cylevel.android.api.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location implements Serializable {

    private final long locationId;
    private final double latitude;
    private final double longitude;

    public Location() {
        this.locationId = 0;
        this.longitude = 0;
        this.latitude = 0;
    }

    public Location(double latitude, double longitude) {
        this.locationId = 0;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Location(JSONArray json) throws JSONException {
        this.locationId = 0;
        this.latitude = json.getDouble(0);
        this.longitude = json.getDouble(1);
    }

    public Location(JSONObject json) throws JSONException {
        // The id defaults to 0 when absent, while lat and lng are required.
        this.locationId = json.optLong("id");
        this.latitude = json.getDouble("lat");
        this.longitude = json.getDouble("lng");
    }

    private double getLatitude() {
        return latitude;
    }

    private double getLongitude() {
        return longitude;
    }

    public android.location.Location convert() {
        // The provider string is only a label; the coordinates are what distance calculations use.
        android.location.Location location = new android.location.Location("reverseGeocode");
        location.setLongitude(this.getLongitude());
        location.setLatitude(this.getLatitude());

        return location;
    }

    public long getId() {
        return locationId;
    }

    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", this.latitude);
            json.put("lng", this.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONArray getJSONArray() {
        JSONArray json = new JSONArray();
        try {
            json.put(this.latitude);
            json.put(this.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "[" + latitude + ", " + longitude + "]";
    }
}
