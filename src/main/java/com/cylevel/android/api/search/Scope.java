/*
 * Collects a query's filters and turns them into a JSON array in the order they were added.
 */
package com.cylevel.android.api.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Scope {
    private final List<Filter> mFilters = new ArrayList<Filter>();

    public void add(Filter filter) {
        // Filters with a null value are dropped silently. Duplicates are kept.
        if (filter.getValue() != null) {
            mFilters.add(filter);
        }
    }

    public JSONArray getJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (Filter filter : mFilters) {
            array.put(filter.getJSON());
        }
        return array;
    }

    public int size() {
        return mFilters.size();
    }
}
