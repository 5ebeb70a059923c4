package com.cylevel.android.misc;

import com.cylevel.android.adapters.items.CommonItem;

public class NavigationItem implements CommonItem {

    private final String title;
    private final int icon;

    public NavigationItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public Object commonId() {
        // Icon resource id and title joined, e.g. icon 42 with "Home" gives "42:Home".
        return icon + ":" + title;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

}
