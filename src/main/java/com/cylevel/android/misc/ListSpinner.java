/*
 * A spinner item whose entries come either from a fixed radius string array or from category
 * names. Each loader clears the list first, so the last load decides the entries. The id passed in
 * becomes the common id.
 */
package com.cylevel.android.misc;

import android.content.Context;

import com.cylevel.android.R;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.api.data.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListSpinner implements CommonItem {

    private final int id;
    private final boolean quickFilter;

    /**
     * getItems returns this same list, so later loads change what earlier callers hold.
     */
    private final ArrayList itemArrayList;

    public ListSpinner(int listId, boolean isQuickFilter){
        id = listId;
        quickFilter = isQuickFilter;
        itemArrayList = new ArrayList();
    }

    @Override
    public Object commonId() {
        return id;
    }

    public ArrayList getItems() {
        return itemArrayList;
    }

    public boolean isQuickFilter() {
        return quickFilter;
    }

    public void loadQuickFilterItems(Context context){
        itemArrayList.clear();

        String[] itemsArray = context.getResources().getStringArray(R.array.list_spinner_radius);
        Collections.addAll(itemArrayList, itemsArray);
    }

    public void setCategoryItems(Context context, List<Category> categoryList){
        itemArrayList.clear();

        // Add 'Any' category entry text
        itemArrayList.add(context.getString(R.string.any));

        // A null category list leaves only the leading 'Any' entry; otherwise 'Any' is at index 0
        // and category i sits at index i + 1.
        if(categoryList != null){
            for (Category category : categoryList){
                itemArrayList.add(category.getName());
            }
        }
    }
}
