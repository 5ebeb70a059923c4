/*
 * View holder that looks up a fixed set of standard and app view ids once for each inflated row,
 * so every card layout can share it. An id missing from a layout leaves the matching field null.
 * The holder is stored as the row's tag, and the adapter's click handling reads it back from
 * there.
 */
package com.cylevel.android.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevel.android.R;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    public final View item;
    public final TextView title;
    public final TextView content;
    public final TextView message;
    public final TextView summary;
    public final ImageView icon;
    public final Spinner spinner;
    public ImageButton button1;
    public TextView button1Text;
    public final TextView distance;
    public final TextView countExpires;
    public final View divider;
    public int overridePos = -1;

    public CommonViewHolder(View itemView) {
        super(itemView);
        item = itemView;
        title = (TextView) itemView.findViewById(android.R.id.title);
        content = (TextView) itemView.findViewById(android.R.id.content);
        message = (TextView) itemView.findViewById(android.R.id.message);
        summary = (TextView) itemView.findViewById(android.R.id.summary);
        // The view type decides which field gets the button: an ImageView goes to button1 and
        // anything else goes to button1Text, so at most one of the two is set.
        if (itemView.findViewById(android.R.id.button1) instanceof ImageView) {
            button1 = (ImageButton) itemView.findViewById(android.R.id.button1);
        } else {
            this.button1Text = (TextView) itemView.findViewById(android.R.id.button1);
        }
        icon = (ImageView) itemView.findViewById(android.R.id.icon);
        spinner = (Spinner) itemView.findViewById(R.id.spinner);
        distance = (TextView) itemView.findViewById(R.id.distance);
        countExpires = (TextView) itemView.findViewById(R.id.countExpires);
        divider = itemView.findViewById(R.id.divider);
        item.setTag(this);
    }
}
