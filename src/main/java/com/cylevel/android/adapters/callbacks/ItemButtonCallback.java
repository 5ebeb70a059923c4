/*
 * Receives a row position and its item when a button inside a row is clicked.
 */
package com.cylevel.android.adapters.callbacks;

import com.cylevel.android.adapters.items.CommonItem;

public interface ItemButtonCallback {

    void onButtonClick(int position, CommonItem commonItem);

}
