/*
 * Builds the JSON body of a search request from the query text, the page number, and optionally a
 * filter scope and a location. Filters and location are added first, then getEntity wraps the
 * resulting JSON in a SilkHttpBody.
 */
package com.cylevel.android.api.search;

import com.cylevel.android.silklegacy.http.SilkHttpBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Query {
    private final String mQuery;
    private final Scope mScope = new Scope();
    private Location mLocation;
    /**
     * Starts at 1, but the only public constructor always overwrites it.
     */
    private int mPage = 1;

    private Query(String query) {
        mQuery = query;
    }

    public Query(String query, int page) {
        this(query);
        mPage = page;
    }

    private JSONObject getJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("query", mQuery);
        obj.put("page", mPage);
        // Scope is left out when empty, including when every added filter was rejected by
        // Scope.add for a null value.
        if (mScope.size() > 0)
            obj.put("scope", mScope.getJSON());
        if (mLocation != null)
            obj.put("location", mLocation.getJSON());
        return obj;
    }

    public void addFilter(Filter filter) {
        mScope.add(filter);
    }

    /**
     * JSON is built at call time, so filters or a location added afterwards do not reach an entity
     * already returned.
     */
    public SilkHttpBody getEntity() throws JSONException {
        return new SilkHttpBody(getJSON());
    }

    public Query setLocation(Location location) {
        mLocation = location;
        return this;
    }
}
