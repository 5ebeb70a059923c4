/*
 * Holds place suggestions for PlacesSearchActivity, appended one at a time with add and wiped with
 * clear. Items parsed from JSON carry a description and a reference. Items built from a plain
 * string have only a description, are drawn in grey and return a null commonId. Clicks are read
 * through the clicked view's tag and forwarded to the activity with the holder's current position
 * and item.
 */
package com.cylevel.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.android.R;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.PlaceViewHolder;
import com.cylevel.android.ui.PlacesSearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlacesAutoCompleteAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public interface ClickListener {
        public void onClick(int position, PlaceViewHolder holder, CommonItem item);
    }

    public static class Item implements CommonItem {
        private String description;
        private String reference;

        public Item(String value) {
            description = value;
        }

        /**
         * getString throws JSONException when either key is absent, so partial objects are
         * rejected.
         */
        public Item(JSONObject jsonObject) throws JSONException {
            description = jsonObject.getString("description");
            reference = jsonObject.getString("reference");
        }

        @Override
        public Object commonId() {
            return reference;
        }

        public String getDescription() {
            return description;
        }

        public String getReference() {
            return reference;
        }
    }

    private final List mItems;
    private final PlacesSearchActivity mContext;

    public PlacesAutoCompleteAdapter(PlacesSearchActivity context) {
        mContext = context;
        mItems = new ArrayList();
    }

    private Item getItem(int index) {
        return (Item) mItems.get(index);
    }

    public void add(Item item) {
        mItems.add(item);
        // The item is appended, so the inserted index is the new last index.
        notifyItemInserted(mItems.size() - 1);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((PlaceViewHolder) holder, position);
    }

    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        final Item item = (Item) mItems.get(position);
        // The adapter itself handles every row's click and tells rows apart through the view tag.
        holder.item.setOnClickListener(this);
        holder.item.setText(item.getDescription());
        // A null reference marks a plain-text entry; for example, new Item("text") is drawn grey,
        // while JSON-built items are black.
        if (item.getReference() == null)
            holder.item.setTextColor(mContext.getResources().getColor(R.color.grey));
        else holder.item.setTextColor(mContext.getResources().getColor(android.R.color.black));
    }

    @Override
    public void onClick(View view) {
        // Clicks on views without a tag are ignored; a tag that is present is cast to
        // PlaceViewHolder.
        if (view.getTag() != null) {
            PlaceViewHolder holder = (PlaceViewHolder) view.getTag();
            // The holder's position at click time is used, not the position from bind, so later
            // insertions are accounted for.
            mContext.onClick(holder.getPosition(), holder, getItem(holder.getPosition()));
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View card = LayoutInflater.from(context).inflate(R.layout.item_place, parent, false);
        return new PlaceViewHolder(card);
    }

}
