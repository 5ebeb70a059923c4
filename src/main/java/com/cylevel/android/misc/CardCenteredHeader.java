/*
 * A list item holding one title, resolved from a string resource once at construction, and the
 * title doubles as its common id.
 */
package com.cylevel.android.misc;

import android.content.Context;

import com.cylevel.android.adapters.items.CommonItem;

public class CardCenteredHeader implements CommonItem {

    private final String mTitle;

    public CardCenteredHeader(Context context, int titleResId) {
        mTitle = context.getString(titleResId);
    }

    @Override
    public Object commonId() {
        return mTitle;
    }

    public String getTitle() {
        return mTitle;
    }
}
