/*
 * Adds Business and BusinessLocation rows, which share the business_list_item layout, to the
 * coupon adapter chain. Rows are filled through AdapterUtils; locations use the coupon-count text,
 * not the next-date text. A tap on a row's action button goes to the ItemButtonCallback along with
 * the tapped position and its item.
 */
package com.cylevel.android.adapters;

import android.app.Activity;
import android.view.View;

import com.cylevel.android.R;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;

public class CategoryBusinessAdapter extends BareCouponAdapter {

    private static final int VIEW_TYPE_LOCATION = 9;

    /**
     * May be null; taps are then ignored.
     */
    final ItemButtonCallback mMenuListener;

    public CategoryBusinessAdapter(Activity context, ClickListener listener, ItemButtonCallback menuListener) {
        super(context, listener);

        mMenuListener = menuListener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof Business || item instanceof BusinessLocation) {
            return VIEW_TYPE_LOCATION;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == VIEW_TYPE_LOCATION) {
            return R.layout.business_list_item;
        } else {
            return super.getLayout(viewType);
        }
    }

    ItemButtonCallback getMenuListener() {
        return mMenuListener;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof Business || item instanceof BusinessLocation) {
            if (item instanceof Business) {
                AdapterUtils.setupBusinessViews(getContext(), position, holder, (Business) item);
            } else {
                // false selects the coupon-count text, not the next expiry date.
                AdapterUtils.setupBusinessLocationViews(getContext(), position, holder, (BusinessLocation) item, false);
            }

            if (holder.button1 != null) {
                // The listener is set again on each bind, and the position comes from the tag at
                // click time, e.g. a holder reused from row 2 for row 7 reports 7 and getItem(7).
                holder.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cast relies on AdapterUtils having stored the position as an Integer
                        // tag.
                        Integer tag = (Integer) view.getTag();
                        if (mMenuListener != null) {
                            mMenuListener.onButtonClick(tag, getItem(tag));
                        }
                    }
                });
            }
        }

        super.onBindViewHolder(holder, position);
    }
}
