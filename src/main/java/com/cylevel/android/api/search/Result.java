/*
 * Base for paged search responses. It reads the page count from "pages" and hands the array under
 * the given key to the subclass's process method, keeping the list it returns.
 */
package com.cylevel.android.api.search;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Result {

    private List mList;
    private int mPages;

    /**
     * process runs inside this constructor, before any subclass field initializers or constructor
     * body have run.
     */
    public Result(JSONObject object, String key) throws ParseException, JSONException {
        mPages = object.getInt("pages");
        mList = process(object.getJSONArray(key));
    }

    public List getArray() {
        return mList;
    }

    public int getPages() {
        return mPages;
    }

    public abstract List process(JSONArray list) throws ParseException, JSONException;

    public int size() {
        // Reports 0 when process returned null.
        return mList == null ? 0 : mList.size();
    }
}
