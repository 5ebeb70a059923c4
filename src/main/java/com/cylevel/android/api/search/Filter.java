/*
 * Describes one search condition on an attribute and turns it into the JSON object that a query
 * sends inside its scope array. The value is either a single string or a JSONArray built from a
 * Long or String array. The excludes flag starts false and can be set fluently. Scope reads the
 * value to skip filters that have none.
 */
package com.cylevel.android.api.search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter {
    public static enum Type {

        EQUAL_TO,
        LESS_THAN,
        GREATER_THAN,
        LESS_THAN_OR_EQUAL_TO,
        GREATER_THAN_OR_EQUAL_TO,
        BETWEEN,
        ANY_OF,
        ALL_OF
    }

    private final String mAttribute;
    private final Object mValue;
    private Type mType = Type.EQUAL_TO;
    private boolean mExcludes;

    /**
     * The value may be null, and Scope.add then drops the filter.
     */
    public Filter(String attribute, Type filterType, String value) {
        mAttribute = attribute;
        mType = filterType;
        mValue = value;
    }

    /**
     * Each element is unboxed, so a null element or a null array throws NullPointerException. For
     * example, {3L, 7L} becomes the JSON array [3,7].
     */
    public Filter(String attribute, Type filterType, Long[] value) {
        mAttribute = attribute;
        mType = filterType;
        JSONArray arr = new JSONArray();
        for (Long aVal : value) {
            arr.put(aVal.longValue());
        }
        mValue = arr;
    }

    public Filter(String attribute, Type filterType, String[] value) {

        mAttribute = attribute;
        mType = filterType;
        JSONArray arr = new JSONArray();
        for (String aVal : value) {
            arr.put(aVal);
        }
        mValue = arr;
    }

    private String getAttribute() {
        return mAttribute;
    }

    private Type getType() {
        return mType;
    }

    private boolean isExcludes() {
        return mExcludes;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("attribute", getAttribute());
        // Enum names are lowercased for the wire, e.g. GREATER_THAN_OR_EQUAL_TO is sent as
        // "greater_than_or_equal_to".
        obj.put("type", getType().name().toLowerCase());
        obj.put("value", getValue());
        obj.put("excludes", isExcludes());
        return obj;
    }

    /**
     * Package-private so Scope can check for a null value before accepting the filter.
     */
    Object getValue() {
        return mValue;
    }

    public Filter setExcludes(boolean excludes) {
        mExcludes = excludes;
        return this;
    }
}
