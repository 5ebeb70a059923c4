package com.cylevel.android.misc;

import com.cylevel.android.adapters.items.CommonItem;

public class NavigationItem implements CommonItem {

    private final String data;
    private final int icon;

    public NavigationItem(String data, int icon) {
        this.data = data;
        this.icon = icon;
    }

    @Override
    public Object commonId() {
        // Icon resource id and data joined, e.g. icon 42 with "Home" gives "42:Home".
        return icon + ":" + data;
    }

    public String getData() {
        return data;
    }

    public int getIcon() {
        return icon;
    }

}
