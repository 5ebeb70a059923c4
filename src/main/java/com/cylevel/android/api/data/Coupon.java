/*
 * Holds one coupon, built from an API JSON object, from a local database row, or left empty. The
 * JSON constructor accepts two spellings for the business name, the business id and the location
 * array, and parses dates with a formatter that ApiUtils picks from the start_date text. Locations
 * become Location objects that getNearestLocation compares by distance. getJSON writes the coupon
 * back in the form the JSON constructor reads. getColumns, getContentValues and convert(Cursor)
 * map the same fields to a local table, so their column names and order must be changed together.
 * Wallet state and redeemed date never come from the coupon JSON itself.
 */
package com.cylevel.android.api.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cylevel.android.adapters.items.CommonCursorItem;
import com.cylevel.android.api.ApiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements CommonCursorItem {

    /**
     * Also stored as the "_id" primary key and returned by commonId().
     */
    private long id;
    private String offerCode, brand, description, header, mediaUrl;
    private int ruleId, status;
    /**
     * -1 marks a date that was never set. The getters below turn it into an instant just before
     * the epoch, except getRedeemedDate().
     */
    private long startDate = -1, endDate = -1;
    /**
     * Stays -1 only on a Coupon made with the no-argument constructor; the JSON constructor stores
     * 0 when neither id key is present, because optLong defaults to 0.
     */
    private long businessId = -1;
    /**
     * Epoch millis of redemption, or -1 for none. A null redeemed_date column is read back as -1,
     * and -1 is never written to the database.
     */
    private long mRedeemedDate = -1;
    /**
     * Null when the JSON had neither location key or the stored column was NULL; getJSON and
     * getContentValues then leave the locations out.
     */
    private Location[] validLocations;

    /**
     * Coupon business's name.
     */
    private String business;

    /**
     * Coupon category and subcategory.
     */
    private String category, subCategory;

    /**
     * Not read from coupon JSON; it is set through setInWallet or read from the in_wallet column.
     */
    private boolean isInWallet;
    private boolean isMobileBusiness;

    public Coupon() {
    }

    /**
     * Missing string keys become empty strings and missing numbers become 0, because the opt
     * getters fall back to those values. Only bad dates or a malformed location array make it
     * throw.
     */
    public Coupon(JSONObject json) throws ParseException, JSONException {
        this.id = json.optLong("id");

        this.offerCode = json.optString("offer_code");
        this.brand = json.optString("brand");
        this.description = json.optString("description").trim();
        this.header = json.optString("header").trim();
        this.ruleId = json.optInt("rule_id");

        // isNull is true both for an absent key and for JSON null, so a coupon without start_date
        // keeps both dates at -1. If start_date is present, end_date must also be present and
        // parse, or a ParseException is thrown.
        if (!json.isNull("start_date")) {
            // The formatter is chosen by looking only at start_date and is reused for end_date, so
            // both strings must share one format.
            SimpleDateFormat format = ApiUtils.getDateFormatter(json.optString("start_date"));
            this.startDate = format.parse(json.optString("start_date")).getTime();
            this.endDate = format.parse(json.optString("end_date")).getTime();
        }

        this.mediaUrl = json.optString("media_url");
        this.status = json.optInt("status");

        // Handle category name/property.
        this.category = json.optString("category");
        this.subCategory = json.optString("subcategory");

        // Handle business name/property.
        if (json.has("business")) {
            this.business = json.optString("business");
        } else {
            this.business = json.optString("company");
        }

        // Handle business id/property.
        if (json.has("business_id")) {
            this.businessId = json.optLong("business_id");
        } else {
            this.businessId = json.optLong("company_id");
        }

        JSONArray jLocations;
        // The snake_case key is checked first and the camelCase key is the fallback. getJSON
        // writes the snake_case key.
        if (json.has("valid_locations")) {
            jLocations = json.optJSONArray("valid_locations");
        } else {
            jLocations = json.optJSONArray("validLocations");
        }

        if (jLocations != null) {
            this.validLocations = new Location[jLocations.length()];
            for (int i = 0; i < jLocations.length(); i++) {
                // Each element must be an object with "lat" and "lng", or JSONException is thrown
                // and no coupon is built.
                this.validLocations[i] = new Location(jLocations.getJSONObject(i));
            }
        }

        // False when the key is missing.
        this.isMobileBusiness = json.optBoolean("is_mobile_business");
    }

    /**
     * Helper method to parse a list of coupons from json.
     *
     * @param json
     * @return
     * @throws ParseException
     * @throws JSONException
     */
    public static List<Coupon> parseMany(JSONArray json) throws ParseException, JSONException {
        // Order follows the array, and an empty array gives an empty list. One bad element aborts
        // the whole call with its exception.
        List<Coupon> coupons = new ArrayList<Coupon>();

        for (int i = 0; i < json.length(); i++) {
            coupons.add(new Coupon(json.getJSONObject(i)));
        }

        return coupons;
    }

    /**
     * Expects an object whose keys are days in yyyy-MM-dd form, each mapping to an array of
     * coupons. Every coupon under a key gets that day as its redeemed date. The list follows
     * json.keys() iteration order.
     */
    public static List<Coupon> parseManyByTime(JSONObject json) throws ParseException, JSONException {
        List<Coupon> coupons = new ArrayList<Coupon>();

        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // A value that is not an array throws ClassCastException here.
            JSONArray dayCoupons = (JSONArray) json.get(key);

            for (int i = 0; i < dayCoupons.length(); i++) {
                coupons.add(new Coupon(dayCoupons.getJSONObject(i)).setRedeemedDate(key));
            }
        }

        return coupons;
    }

    /**
     * Parses with the default locale and time zone, so the stored instant is local midnight of
     * that day. A parse failure is rethrown unchecked and ends parseManyByTime. Returns this so it
     * can be chained onto the constructor.
     */
    private Coupon setRedeemedDate(String date) {
        if (date == null) {
            this.mRedeemedDate = -1;
        } else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                this.mRedeemedDate = dateFormatter.parse(date).getTime();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return this;
    }

    /**
     * Returns the brand name of the coupon.
     *
     * @return
     */
    public String getBrand() {
        return brand;
    }

    /**
     * The coupon's business name.
     *
     * @return
     */
    public String getBusiness() {
        return this.business;
    }

    /**
     * The coupon's business id.
     *
     * @return
     */
    public long getBusinessId() {
        return this.businessId;
    }

    /**
     * The coupon's category name.
     *
     * @return
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * Dates are written in the API's date form and locations as a nested array, so the JSON
     * constructor reads them back. Wallet state and redeemed date are not included.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("offer_code", this.offerCode);
        json.put("brand", this.brand);
        json.put("description", this.description);
        json.put("header", this.header);
        json.put("rule_id", this.ruleId);
        json.put("start_date", ApiUtils.getDateFormater().format(new Date(this.startDate)));
        json.put("end_date", ApiUtils.getDateFormater().format(new Date(this.endDate)));
        json.put("media_url", this.mediaUrl);
        json.put("status", this.status);
        json.put("category", this.category);
        json.put("subcategory", this.subCategory);
        json.put("business", this.business);
        // Written under "business_id", which the JSON constructor checks before "company_id".
        json.put("business_id", this.businessId);

        if (this.validLocations != null) {
            JSONArray locations = new JSONArray();
            for (Location location : this.validLocations) {
                // Location.getJSON writes only lat and lng, so location ids read back through the
                // JSON constructor become 0.
                locations.put(location.getJSON());
            }
            json.put("valid_locations", locations);
        }

        json.put("is_mobile_business", this.isMobileBusiness);
        return json;
    }

    /**
     * Returns the coupon description.
     *
     * @return
     */
    public String getDescription() {
        return description;
    }

	/**
     * The coupon's end date/time.
	 * 
	 * @return
	 */
	public Calendar getEndDate() {
		// A new calendar on each call, so callers may change it without touching the coupon.
		Calendar c = new GregorianCalendar();
        c.setTimeInMillis(endDate);
		return c;
	}

    public String getHeader() {
        return header;
    }

    /**
     * @return id of the coupon
     */
    public long getId() {
        return this.id;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    /**
     * Returns the nearest valid location to a specific Location.
     *
     * @param currentLocation
     * @return
     */
    public Location getNearestLocation(android.location.Location currentLocation) {
        // Null for no locations or no current position; otherwise it always returns one of
        // validLocations.
        if (validLocations == null || validLocations.length == 0 || currentLocation == null) {
            return null;
        }

        int index = 0;
        float currentDistance = validLocations[0].convert().distanceTo(currentLocation);

        // A linear scan over distanceTo results in meters. The strict comparison keeps the
        // earliest location on ties; for example, distances 500, 200 and 200 select index 1.
        for (int i = 1; i < validLocations.length; i++) {
            float distance = validLocations[i].convert().distanceTo(currentLocation);
            if (distance < currentDistance) {
                currentDistance = distance;
                index = i;
            }
        }

        return validLocations[index];
    }

    public String getOfferCode() {
        return offerCode;
    }

    public Calendar getRedeemedDate() {
        // Any negative value, including the -1 marker, means not redeemed.
        if (mRedeemedDate < 0) {
            return null;
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mRedeemedDate);
        return calendar;
    }

    public int getRuleId() {
        return ruleId;
    }

    /**
     * The coupon's start date/time.
     *
     * @return
     */
    public Calendar getStartDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(startDate);
        return calendar;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Valid locations where the coupon can be redeemed.
     *
     * @return
     */
    public Location[] getValidLocations() {
        return this.validLocations;
    }

    /**
     * Checks if the coupon has expired.
     *
     * @return
     */
    public boolean isExpired() {
        // Strictly earlier than now means expired, so an end time equal to now is not yet expired.
        // A coupon whose end date was never set (-1) always reports expired.
        Calendar now = Calendar.getInstance();
        Calendar expiryDate = new GregorianCalendar();
        expiryDate.setTimeInMillis(endDate);
        return expiryDate.compareTo(now) < 0;
    }

	/**
	 * Checks if the coupon is in the user's wallet
	 * 
	 * @return
	 */
	public boolean isInWallet() {
		return this.isInWallet;
	}

    /**
     * Returns whether or not the coupon's business is a mobile business.
     *
     * @return
     */
    public boolean isMobileBusiness() {
        return this.isMobileBusiness;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    /**
     * Sets whether or not this coupon is in the user's wallet.
     *
     * @param isInWallet
     * @return
     */
    public Coupon setInWallet(boolean isInWallet) {
        this.isInWallet = isInWallet;
        return this;
    }

    public void setRedeemedDate(Calendar redeemedDate) {
        // A null calendar clears the date back to the -1 marker.
        if (redeemedDate == null) {
            this.mRedeemedDate = -1;
        } else {
            this.mRedeemedDate = redeemedDate.getTimeInMillis();
        }
    }

    @Override
    public Object commonId() {
        // The id is boxed into a Long.
        return getId();
    }

    @Override
    public String getColumns() {
        // Declared order gives indexes 0 (_id) through 17 (is_mobile_business), and convert reads
        // those indexes directly.
        return "_id" + " INTEGER PRIMARY KEY, "
            + "offer_code" + " TEXT, "
            + "brand" + " TEXT, "
            + "description" + " TEXT, "
            + "header" + " TEXT, "
            + "rule_id" + " INTEGER, "
            + "start_date" + " INTEGER, "
            + "end_date" + " INTEGER, "
            + "media_url" + " TEXT, "
            + "status" + " INTEGER, "
            + "category" + " TEXT, "
            + "sub_category" + " TEXT, "
            + "in_wallet" + " INTEGER,"
            + "business" + " TEXT,"
            + "business_id" + " INTEGER, "
            + "redeemed_date" + " INTEGER, "
            + "valid_locations" + " TEXT, "
            + "is_mobile_business" + " INTEGER";
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("offer_code", offerCode);
        values.put("brand", brand);
        values.put("description", description);
        values.put("header", header);
        values.put("rule_id", ruleId);
        values.put("start_date", startDate);
        values.put("end_date", endDate);
        values.put("media_url", mediaUrl);
        values.put("status", status);
        values.put("category", category);
        values.put("sub_category", subCategory);
        values.put("in_wallet", isInWallet);
        values.put("business", business);
        // The column is left out while the date is -1, so an inserted row has NULL there and
        // convert maps it back to -1.
        if (mRedeemedDate > -1) {
            values.put("redeemed_date", mRedeemedDate);
        }

        if (validLocations != null) {
            JSONArray locations = new JSONArray();
            for (Location location : validLocations) {
                locations.put(location.getJSON());
            }
            // Stored as the text of a JSON array of lat/lng objects, which convert parses back
            // with Location(JSONObject).
            values.put("valid_locations", locations.toString());
        }
        values.put("business_id", businessId);
        // Stored as 1 or 0 to match the == 1 check in convert.
        values.put("is_mobile_business", isMobileBusiness ? 1 : 0);

        return values;
    }

    @Override
    public Coupon convert(Cursor cursor) {
        // Columns are read by position, in the order declared in getColumns().
        Coupon coupon = new Coupon();
        coupon.id = cursor.getLong(0);
        coupon.offerCode = cursor.getString(1);
        coupon.brand = cursor.getString(2);
        coupon.description = cursor.getString(3);
        coupon.header = cursor.getString(4);
        coupon.ruleId = cursor.getInt(5);
        coupon.startDate = cursor.getLong(6);
        coupon.endDate = cursor.getLong(7);
        coupon.mediaUrl = cursor.getString(8);
        coupon.status = cursor.getInt(9);
        coupon.category = cursor.getString(10);
        coupon.subCategory = cursor.getString(11);
        coupon.isInWallet = cursor.getInt(12) == 1;
        coupon.business = cursor.getString(13);
        coupon.businessId = cursor.getLong(14);
        // A NULL column is mapped back to the -1 "not redeemed" marker.
        coupon.mRedeemedDate = cursor.isNull(15) ? -1 : cursor.getLong(15);

        int locationsColumn = 16;
        // A NULL column leaves validLocations null.
        if (!cursor.isNull(locationsColumn)) {
            try {
                JSONArray locations = new JSONArray(cursor.getString(locationsColumn));
                coupon.validLocations = new Location[locations.length()];
                for (int i = 0; i < locations.length(); i++) {
                    coupon.validLocations[i] = new Location(locations.getJSONObject(i));
                }

            } catch (Exception e) {
                //It should never fail, it's being parsed from string created previously with our methods
                e.printStackTrace();
            }
        }

        coupon.isMobileBusiness = cursor.getInt(17) == 1;

        return coupon;
    }
}
