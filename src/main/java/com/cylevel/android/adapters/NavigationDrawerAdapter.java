/*
 * Builds a navigation drawer from two resource arrays of titles and icons, followed by two fixed
 * rows for redemption history and settings. With n titles, positions 0 to n-1 are the array items,
 * n is redemptions and n+1 is settings. onClick maps the tagged position back the same way to the
 * three Callback methods. selectedIndex colours and activates one row, and setSelectedIndex
 * rebinds all rows after changing it.
 */
package com.cylevel.android.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.misc.NavigationItem;

public class NavigationDrawerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public interface Callback {
        public void onSelection(int section);

        public void onClickRedemptions();

        public void onClickSettings();
    }

    /**
     * Looks up every child view by id once, so item_navigation must contain all four ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView icon;
        public final TextView title;
        public final View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            view = itemView.findViewById(R.id.view);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private final Callback mCallback;
    private final NavigationItem[] mItems;
    private final int selectedColor;
    private final int unselectedColor;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;

    public NavigationDrawerAdapter(Context context, Callback callback) {
        selectedColor = context.getResources().getColor(R.color.primary);
        unselectedColor = context.getResources().getColor(R.color.nav_text_dark);
        mCallback = callback;

        // Titles and icons are paired by index and the title count sets the length; a missing icon
        // entry yields resource id 0 from getResourceId's default.
        final String[] items = context.getResources().getStringArray(R.array.drawer_titles);
        mItems = new NavigationItem[items.length];
        final TypedArray ta = context.getResources().obtainTypedArray(R.array.drawer_icons);
        try {
            for (int i = 0; i < items.length; i++) {
                final int icon = ta.getResourceId(i, 0);
                mItems[i] = new NavigationItem(items[i], icon);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if building an item throws.
            ta.recycle();
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the fixed entries; for example, 5 titles give 7 rows, with
        // redemptions at 5 and settings at 6.
        return mItems.length + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so the divider is hidden first and shown only for the redemptions
        // row.
        holder.divider.setVisibility(View.GONE);
        if (position == mItems.length) {
            holder.title.setText(R.string.button_title_redemption_history);
            holder.icon.setImageResource(R.drawable.ic_drawer_redeemed);
            holder.divider.setVisibility(View.VISIBLE);
        } else if (position == mItems.length + 1) {
            holder.title.setText(R.string.title_settings);
            holder.icon.setImageResource(R.drawable.ic_drawer_settings);
        } else {
            final NavigationItem item = mItems[position];
            holder.title.setText(item.getTitle());
            holder.icon.setImageResource(item.getIcon());
        }

        int color = selectedIndex == position ? selectedColor : unselectedColor;
        holder.title.setTextColor(color);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        holder.icon.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // onClick reads this tag to decide which callback to fire.
        holder.view.setTag(position);
        holder.view.setOnClickListener(this);

        holder.view.setActivated(selectedIndex == position);
    }

    @Override
    public void onClick(View view) {
        final int section = (Integer) view.getTag();
        if (section == mItems.length) mCallback.onClickRedemptions();
        else if (section == mItems.length + 1) mCallback.onClickSettings();
        else mCallback.onSelection(section);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View card = LayoutInflater.from(context).inflate(R.layout.item_navigation, parent, false);
        return new ViewHolder(card);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
