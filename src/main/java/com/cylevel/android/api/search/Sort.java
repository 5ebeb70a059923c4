/*
 * Package-private pair of a column name and a sort direction, sent as a JSON object with the keys
 * "column" and "isAscending".
 */
package com.cylevel.android.api.search;

import org.json.JSONException;
import org.json.JSONObject;

class Sort {

    private final String mColumn;
    private final boolean isAscending;

    public Sort(String column, boolean isAscending) {
        mColumn = column;
        this.isAscending = isAscending;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("column", mColumn);
        // Written as a JSON boolean, not a string.
        obj.put("isAscending", isAscending);
        return obj;
    }
}
