/*
 * Represents a category tree node with a name, a count and a display order, and is built from
 * server JSON or from a SQLite row. parseMany sorts every level by order, and a node's children
 * are parsed by the same method, so each nested list is sorted too. Children are stored as one
 * JSON text column, written by getContentValues through getJSON and read back in convert through
 * parseMany.
 */
package com.cylevel.android.api.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cylevel.android.adapters.items.CommonCursorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements CommonCursorItem {
    private String name;
    private long count;
    private List subCategories;
    /**
     * Set only by the JSON constructor, when the object has no "subcategories" key; rows read by
     * convert keep false.
     */
    private boolean isSub;
    private int order;

    public Category() {

    }

    /**
     * name, order and count are required, and a missing one throws JSONException.
     */
    private Category(JSONObject jsonCategory) throws JSONException {
        name = jsonCategory.getString("name");
            
        order = jsonCategory.getInt("order");
            
        count = jsonCategory.getLong("count");
        if (jsonCategory.has("subcategories")) {
            subCategories = parseMany(jsonCategory.getJSONArray("subcategories"));
        } else {
            isSub = true;
        }
    }

    /**
     * The "subcategories" key is written only when children exist, so on re-parsing, a node
     * without children comes back with isSub true.
     */
    private JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("count", count);

        json.put("order", order);

        if (subCategories != null) {
            try {
                JSONArray jsonSubCategories = new JSONArray();
                for (Category subCategory : (List<Category>) subCategories) {
                    jsonSubCategories.put(subCategory.getJSON());
                }
                json.put("subcategories", jsonSubCategories);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    final int getOrder() {
        return order;
    }

    public static List parseMany(JSONArray jsonCategories) throws JSONException {
        List categories = new ArrayList();
        for (int i = 0; i < jsonCategories.length(); i++) {
            categories.add(new Category(jsonCategories.getJSONObject(i)));
        }
        // Sorts ascending by order; Collections.sort is stable, so equal orders keep their JSON
        // order. Orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(categories, new OrderComparator());
        return categories;
    }

    @Override
    public Object commonId() {
        return getName();
    }

    /**
     * Reads columns 0 to 3 as name, count, position and subcategories, the order declared in
     * getColumns; the position column holds order.
     */
    @Override
    public Category convert(Cursor cursor) {
        Category category = new Category();
        category.name = cursor.getString(0);
        category.count = cursor.getLong(1);
        category.order = cursor.getInt(2);
        // Starts as an empty list rather than null, so a row with a NULL subcategories column
        // still gives a non-null list.
        category.subCategories = new ArrayList();
        if (!cursor.isNull(3)) {
            try {
                category.subCategories = parseMany(new JSONArray(cursor.getString(3)));
            } catch (Exception e) {
                // Unlike the write path, a parse failure here is rethrown as an unchecked
                // exception and no category is returned.
                throw new RuntimeException(e);
            }
        }
        return category;
    }

    @Override
    public String getColumns() {
        return "name TEXT PRIMARY KEY, count INTEGER, position INTEGER, subcategories TEXT";
    }

    /**
     * The order value goes into the "position" column, which convert reads back from index 2.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("position", order);
        values.put("count", count);
        if (subCategories != null) {
            try {
                JSONArray jsonSubCategories = new JSONArray();
                for (Category subCategory : (List<Category>) subCategories) {
                    jsonSubCategories.put(subCategory.getJSON());
                }
                values.put("subcategories", jsonSubCategories.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    public long getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public List getSubCategories() {
        return subCategories;
    }

    public boolean isSub() {
        return isSub;
    }
    
    /**
     * Compares only order, ascending, returning 1, 0 or -1.
     */
    static class OrderComparator implements Comparator<Category> {
        
        @Override
        public int compare(Category lhs, Category rhs) {

            if (lhs.getOrder() > rhs.getOrder()) {

                return 1;
            }else if(lhs.getOrder() == rhs.getOrder()){
                return 0;
            }else{
                return -1;
            }
            
        }
    }
}
