/*
 * Models one store of a business and builds it from a server JSON object, including its opening
 * hours, coupons, next expiry date and comments. getJSON writes the same keys back, so that
 * Business can store a location as text and rebuild it with this constructor. getHoursOnDay and
 * getTodayHours pick the hours entry that covers a weekday. getFullAddress joins the address parts
 * into one line. distance and isFavorited are not read from JSON; they are set only through their
 * chained setters.
 */
package com.cylevel.android.api.data;

import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.api.ApiUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessLocation implements CommonItem {
    private double distance;
    private String name;
    private String address;
    private String state;
    private String zipCode;
    private String city;
    private long locationId;
    private long businessId;
    private String category;
    private String subcategory;
    private long numberOfCoupons;
    private String business;
    private String businessMessage;
    private String businessImageUrl;
    private boolean isMobileBusiness;
    private String phoneNumber;
    
    private Location location;
    
    private boolean isFavorited;
    private List hours;
    private List coupons;
    /**
     * Epoch milliseconds of the next expiry; it stays -1 when the JSON has no date or holds null.
     */
    private long expiresNextDate = -1;
    private Comment userComment;
    private List latestComments;

    public BusinessLocation() {

    }

    /**
     * id, name, address, city, state, zip_code and the location object are required, and their
     * absence throws JSONException. The opt* reads fall back to "" for strings, 0 for numbers and
     * false for the mobile flag.
     */
    public BusinessLocation(JSONObject jsonLocation, boolean parse) throws ParseException, JSONException {
        locationId = jsonLocation.getLong("id");
        businessId = jsonLocation.optLong("business_id");
        name = jsonLocation.getString("name");
        address = jsonLocation.getString("address");
        city = jsonLocation.getString("city");
        state = jsonLocation.getString("state");
        zipCode = jsonLocation.getString("zip_code");
        phoneNumber = jsonLocation.optString("phone_number");
        category = jsonLocation.optString("category");
        subcategory = jsonLocation.optString("subcategory");
        business = jsonLocation.optString("business");
        businessMessage = jsonLocation.optString("business_message");
        businessImageUrl = jsonLocation.optString("business_image_url");
        isMobileBusiness = jsonLocation.optBoolean("is_mobile_business");
        location = new Location(jsonLocation.getJSONObject("location"));
        numberOfCoupons = jsonLocation.optLong("number_of_coupons_active");

        // parse true runs Hours.parseMany; false runs parseManyNoProcessing. Without the key,
        // hours stays null and the day lookups return null.
        if (jsonLocation.has("hours")) {
            if (parse)
                hours = Hours.parseMany(jsonLocation.getJSONArray("hours"));
            else
                hours = Hours.parseManyNoProcessing(jsonLocation.getJSONArray("hours"));
        }

        if (jsonLocation.has("coupons")) {
            coupons = Coupon.parseMany(jsonLocation.getJSONArray("coupons"));
        }

        // has() alone is not enough, because the key can be present with a JSON null value; both
        // checks are needed before the date string is parsed.
        if (jsonLocation.has("expires_next_date") && !jsonLocation.isNull("expires_next_date")) {
            expiresNextDate = ApiUtils.parseDate(jsonLocation.getString("expires_next_date")).getTime();
        }

        // The comments object is optional, and so is each of its two entries; a missing or null
        // user_comment leaves userComment null, and the same holds for latestComments.
        if (jsonLocation.has("comments")) {
            JSONObject comments = jsonLocation.getJSONObject("comments");

            if (comments.has("user_comment") && !comments.isNull("user_comment")) {
                userComment = new Comment(comments.getJSONObject("user_comment"));
            }

            if (comments.has("latest_comments") && !comments.isNull("latest_comments")) {
                latestComments = new ArrayList();

                JSONArray latestCommentsJson = comments.getJSONArray("latest_comments");
                for (int i = 0; i < latestCommentsJson.length(); i++) {
                    latestComments.add(new Comment(latestCommentsJson.getJSONObject(i)));
                }
            }
        }
    }

    private String getAddress() {
        return address;
    }

    /**
     * Returns the first Hours entry whose days contain an index equal to that of day, or null when
     * none does, or when the location has no hours.
     */
    private Hours getHoursOnDay(Hours.Day day) {
        Hours match = null;
        if (hours == null) {
            return null;
        }
        // The inner break ends the scan of one entry's days, and the outer check then stops at the
        // first entry that matched, so earlier entries in the list take precedence.
        for (Hours entry : (List<Hours>) hours) {
            for (int i = 0; i < entry.getDays().size(); i++) {
                if (entry.getDays().get(i).getIndex() == day.getIndex()) {
                    match = entry;
                    break;
                }
            }
            if (match != null) {
                break;
            }
        }
        return match;
    }

    private String getState() {
        return state;
    }

    private String getZipCode() {
        return zipCode;
    }

    /**
     * Builds one location per element in order; any malformed element throws and no list is
     * returned.
     */
    public static List parseMany(JSONArray jsonLocationArray, boolean parse) throws ParseException, JSONException {
        List locations = new ArrayList();
        for (int i = 0; i < jsonLocationArray.length(); i++) {
            locations.add(new BusinessLocation(jsonLocationArray.getJSONObject(i), parse));
        }
        return locations;
    }

    @Override
    public Object commonId() {
        return getLocationId();
    }

    public String getBusiness() {
        return business;
    }

    public long getBusinessId() {
        return businessId;
    }

    public String getBusinessImageUrl() {
        return businessImageUrl;
    }

    public String getBusinessMessage() {
        return businessMessage;
    }

    public String getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public double getDistance() {
        return distance;
    }

    public long getExpiresNextDate() {
        return expiresNextDate;
    }

    /**
     * Each part is trimmed and skipped when null or blank. The separators are ", " after the
     * address and city and " " after the state; for example A, B, C, D gives "A, B, C D". The
     * result is null when every part is blank.
     */
    public String getFullAddress() {
        String fullAddress = "";
        if (getAddress() != null && !getAddress().trim().isEmpty()) {
            fullAddress += getAddress().trim() + ", ";
        }
        if (getCity() != null && !getCity().trim().isEmpty()) {
            fullAddress += getCity().trim() + ", ";
        }
        if (getState() != null && !getState().trim().isEmpty()) {
            fullAddress += getState().trim() + " ";
        }
        if (getZipCode() != null && !getZipCode().trim().isEmpty()) {
            fullAddress += getZipCode().trim();
        }
        // Removes the trailing separator left when later parts are missing, so that state "C"
        // alone gives "C" rather than "C ".
        fullAddress = fullAddress.trim();
        if (fullAddress.isEmpty()) {
            return null;
        }
        return fullAddress;
    }

    public List<Hours> getHours() {
        return hours;
    }

    /**
     * Uses the key names the constructor reads, so the output can be passed back to it. distance,
     * isFavorited, userComment and latestComments are not written, so a location rebuilt from this
     * JSON has their defaults.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", locationId);
        json.put("business_id", businessId);
        json.put("name", name);
        json.put("address", address);
        json.put("city", city);
        json.put("state", state);
        json.put("zip_code", zipCode);
        json.put("phone_number", phoneNumber);
        json.put("category", category);
        json.put("subcategory", subcategory);
        json.put("business", business);
        json.put("business_message", businessMessage);
        json.put("business_image_url", businessImageUrl);
        json.put("number_of_coupons_active", numberOfCoupons);
        if (location != null) {
            json.put("location", location.getJSON());
        }
        if (hours != null) {
            JSONArray hoursJson = new JSONArray();
            for (Hours hour : (List<Hours>) hours) {
                // Time-less entries cannot be written; Hours.parseMany adds them back on reading.
                if (hour.getStartTime() != null)
                    hoursJson.put(hour.getJSON());
            }
            json.put("hours", hoursJson);
        }
        if (coupons != null) {
            JSONArray couponsJson = new JSONArray();
            for (Coupon coupon : (List<Coupon>) coupons) {
                couponsJson.put(coupon.getJSON());
            }
            json.put("coupons", couponsJson);
        }
        // An absent date (-1) is left out; a set one is written in the API's date form.
        if (expiresNextDate != -1) {
            json.put("expires_next_date", ApiUtils.getDateFormater().format(new Date(expiresNextDate)));
        }
        json.put("is_mobile_business", isMobileBusiness);
        return json;
    }

    public List<Comment> getLatestComments() {
        return latestComments;
    }

    public Location getLocation() {
        return location;
    }

    public long getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public long getNumberOfCoupons() {
        return numberOfCoupons;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSubcategory() {
        return subcategory;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, using the device's default
     * time zone; Hours.Day.fromIndex maps that number to a Day.
     */
    public Hours getTodayHours() {
        return getHoursOnDay(Hours.Day.fromIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
    }

    public Comment getUserComment() {
        return userComment;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public boolean isMobileBusiness() {
        return isMobileBusiness;
    }

    public BusinessLocation setDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public BusinessLocation setFavorited(boolean favorited) {
        this.isFavorited = favorited;
        return this;
    }

    public void setUserComment(Comment userComment) {
        this.userComment = userComment;
    }
}
