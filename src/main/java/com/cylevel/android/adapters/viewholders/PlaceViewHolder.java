/*
 * View holder for a row that is a single TextView, stored as the row's tag so click handling can
 * get it back.
 */
package com.cylevel.android.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class PlaceViewHolder extends RecyclerView.ViewHolder {

    public final TextView item;

    public PlaceViewHolder(View itemView) {
        super(itemView);
        item = (TextView) itemView;
        item.setTag(this);
    }
}
