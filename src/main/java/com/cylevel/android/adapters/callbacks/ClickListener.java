/*
 * Receives the position, holder and item of a clicked row from the adapter.
 */
package com.cylevel.android.adapters.callbacks;

import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;

public interface ClickListener {

    void onClick(int position, CommonViewHolder viewHolder, CommonItem commonItem);

}
