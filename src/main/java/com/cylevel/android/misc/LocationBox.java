/*
 * A mutable location text item, starting empty, whose common id is the same constant for every
 * instance.
 */
package com.cylevel.android.misc;

import com.cylevel.android.adapters.items.CommonItem;

public class LocationBox implements CommonItem {

    private String mText = "";

    @Override
    public Object commonId() {
        return "location:box";
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

}
