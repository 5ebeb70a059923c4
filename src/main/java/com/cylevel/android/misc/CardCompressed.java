/*
 * A list item pairing a title resolved from a resource with free content text, both fixed at
 * construction.
 */
package com.cylevel.android.misc;

import android.content.Context;

import com.cylevel.android.adapters.items.CommonItem;

public class CardCompressed implements CommonItem {

    private final String mTitle;

    private final String mContent;

    public CardCompressed(Context context, int titleResId, String content) {
        mTitle = context.getString(titleResId);
        mContent = content;
    }

    @Override
    public Object commonId() {
        // Joins title and content with a colon, so "Hours" and "9-5" give "Hours:9-5".
        return mTitle + ":" + mContent;
    }

    public String getContent() {
        return mContent;
    }

    public String getTitle() {
        return mTitle;
    }
}
