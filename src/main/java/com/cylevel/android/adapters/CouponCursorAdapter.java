/*
 * Binds coupon rows from the cursor-backed base adapter into card views, using the redeem layout
 * or the normal one depending on the constructor flag. Each bind fills the shared coupon views
 * through AdapterUtils and wires the card's first button to the menu callback. It also shows the
 * distance in miles from the last location passed to setLocation to the coupon's nearest location.
 * setLocation swaps that location on the UI thread and rebinds every row.
 */
package com.cylevel.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.data.Coupon;

public class CouponCursorAdapter extends CommonCursorAdapter {

    private final Context mContext;
    /**
     * Null until setLocation runs; it is passed as is to getNearestLocation and to the distance
     * helper.
     */
    Location currentLocation;
    final ItemButtonCallback mMenuListener;
    private final boolean redeemMode;

    public CouponCursorAdapter(Context context, ClickListener callback, ItemButtonCallback menuCallback, boolean redeem) {
        super(callback, Coupon.class);
        mContext = context;
        mMenuListener = menuCallback;
        redeemMode = redeem;
    }

    @Override
    protected int getLayout(int type) {
        return redeemMode ? R.layout.card_coupon_redeem : R.layout.card_coupon;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.onBindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        Coupon item = (Coupon) getItem(position);
        AdapterUtils.setupCouponViews(mContext, position, holder, item, null);

        if (holder.button1 != null) {
            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row index is read from the button's tag at click time rather than
                    // captured from position, so a recycled holder reports whatever tag it carries
                    // when clicked.
                    Integer tag = (Integer) v.getTag();
                    if (mMenuListener != null)
                        mMenuListener.onButtonClick(tag, getItem(tag));
                }
            });
        }

        if (holder.distance != null) {
            com.cylevel.android.api.data.Location nearestLocation = item.getNearestLocation(currentLocation);
            if (nearestLocation != null) {
                holder.distance.setText(Utils.getDistanceBetweenInMiles(currentLocation, nearestLocation) + " mi");
            } else {
                holder.distance.setText("? mi");
            }
        }

        super.onBindViewHolder(holder, position);
    }

    public void setLocation(Activity context, final Location location) {
        // notifyDataSetChanged must run on the main thread, so the field write and the refresh are
        // posted there, letting callers invoke this from any thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentLocation = location;
                notifyDataSetChanged();
            }
        });
    }
}
