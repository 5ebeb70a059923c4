/*
 * Holds one business with its list of locations, and moves it between three forms: server JSON, a
 * SQLite row and the object itself. JSON arrays are read through parseMany, which builds each
 * business and hands its location array to BusinessLocation.parseMany. For the database,
 * getColumns gives the table schema and getContentValues writes a row. convert reads a row back,
 * with the locations stored as a JSON text column. getNearestLocation picks the closest location
 * to a given point and caches it on the object.
 */
package com.cylevel.android.api.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cylevel.android.adapters.items.CommonCursorItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business implements CommonCursorItem {
    private long id;
    private String name;
    private String message;
    private String imageUrl;
    private String category;
    private String subCategory;
    /**
     * Raw list whose elements are BusinessLocation objects; it stays null when a business is built
     * with the no-argument constructor and no locations column is read.
     */
    private List locations;
    /**
     * Cache filled by the first successful getNearestLocation call and returned unchanged on every
     * later call.
     */
    private BusinessLocation nearestStore;
    private boolean isFavorited;
    /**
     * Starts at -1 and changes only through setDistance.
     */
    private double distance = -1;

    public Business() {
    }

    /**
     * The parse flag is passed down to each BusinessLocation, where it picks between
     * Hours.parseMany and Hours.parseManyNoProcessing for the opening hours.
     */
    private Business(JSONObject jsonBusiness, boolean parse) throws ParseException, JSONException {
        id = jsonBusiness.getInt("id");
        name = jsonBusiness.getString("name");
        message = jsonBusiness.getString("message");
        imageUrl = jsonBusiness.getString("image_url");
        category = jsonBusiness.getString("category");
        subCategory = jsonBusiness.getString("subcategory");
        // Reads the "locations" array when present and otherwise "stores"; if neither key exists,
        // getJSONArray throws JSONException and the business is not built.
        locations = BusinessLocation.parseMany(jsonBusiness.has("locations") ? jsonBusiness.getJSONArray("locations") : jsonBusiness.getJSONArray("stores"), parse);
    }

    private String getCategory() {
        return category;
    }

    private String getSubCategory() {
        return subCategory;
    }

    /**
     * Builds one Business per array element in array order; a malformed element throws and aborts
     * the whole batch.
     */
    public static List parseMany(JSONArray jsonBusinessArray, boolean parse) throws ParseException, JSONException {
        List businesses = new ArrayList();
        for (int i = 0; i < jsonBusinessArray.length(); i++) {
            businesses.add(new Business(jsonBusinessArray.getJSONObject(i), parse));
        }
        return businesses;
    }

    @Override
    public Object commonId() {
        return getId();
    }

    /**
     * Reads columns by position 0 to 7, so the query must return them in the order getColumns
     * declares. Locations are rebuilt with parse set to true.
     */
    @Override
    public Business convert(Cursor cursor) {
        Business business = new Business();
        business.id = cursor.getLong(0);
        business.name = cursor.getString(1);
        business.message = cursor.getString(2);
        business.imageUrl = cursor.getString(3);
        business.category = cursor.getString(4);
        business.subCategory = cursor.getString(5);
        // Only a stored value of 1 counts as favourited; 0, or any other number, gives false.
        business.isFavorited = cursor.getInt(6) == 1;
        if (!cursor.isNull(7)) {
            try {
                JSONArray locationsJson = new JSONArray(cursor.getString(7));
                // The list is assigned before the loop, so if a later element fails to parse, the
                // error is printed and the locations read so far are kept.
                business.locations = new ArrayList<BusinessLocation>();
                for (int i = 0; i < locationsJson.length(); i++) {
                    business.locations.add(new BusinessLocation(locationsJson.getJSONObject(i), true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return business;
    }

    @Override
    public String getColumns() {
        return "_id INTEGER PRIMARY KEY, name TEXT, message TEXT, image_url TEXT, category TEXT, sub_category INTEGER, is_favorited INTEGER, locations TEXT";
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", getId());
        values.put("name", getName());
        values.put("message", getMessage());
        values.put("image_url", getImageUrl());
        values.put("category", getCategory());
        values.put("sub_category", getSubCategory());
        // Each location is written with BusinessLocation.getJSON, the form that convert reads
        // back; if serialising fails, the locations column is left out of the row.
        if (getLocations() != null) {
            try {
                JSONArray locationsJson = new JSONArray();
                for (BusinessLocation location : getLocations()) {
                    locationsJson.put(location.getJSON());
                }
                values.put("locations", locationsJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    public double getDistance() {
        return distance;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<BusinessLocation> getLocations() {
        return locations;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares the distanceTo value of every location's converted position and keeps the smallest.
     * Because the test is a strict greater-than, ties keep the earlier entry: distances 120, 45,
     * 80 select index 1.
     */
    public BusinessLocation getNearestLocation(android.location.Location currentLocation) {
        if (nearestStore != null) {
            return nearestStore;
        }
        // A missing or empty list yields null.
        if (locations == null || locations.size() == 0) {
            return null;
        }
        int closestPosition = 0;
        float minDistance = ((BusinessLocation) locations.get(closestPosition)).getLocation().convert().distanceTo(currentLocation);
        for (int i = 1; i < locations.size(); i++) {
            float distance = ((BusinessLocation) locations.get(i)).getLocation().convert().distanceTo(currentLocation);
            if (minDistance > distance) {
                closestPosition = i;
                minDistance = distance;
            }
        }
        nearestStore = (BusinessLocation) locations.get(closestPosition);
        return nearestStore;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Business setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
        return this;
    }

    public void setId(long id) {
        this.id = id;
    }
}
