/*
 * A list item carrying one label resolved from a resource, defaulting to the load-more-cards
 * string when no resource is given.
 */
package com.cylevel.android.misc;

import android.content.Context;

import com.cylevel.android.R;
import com.cylevel.android.adapters.items.CommonItem;

public class LoadMoreCard implements CommonItem {

    private final String mTitle;

    public LoadMoreCard(Context context){
        this(context, R.string.load_more_cards);
    }

    public LoadMoreCard(Context context, int contentResId) {
        mTitle = context.getString(contentResId);
    }

    @Override
    public Object commonId() {
        // The prefix keeps this id apart from items that use a bare title as their id.
        return "LoadMore:" + mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

}
