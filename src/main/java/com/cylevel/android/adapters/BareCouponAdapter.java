/*
 * Shows coupons, choosing the active-coupon layout when a coupon has a redeemed date and the plain
 * layout when it has none, and binds both through AdapterUtils.setupCouponViews. Other items fall
 * through to CommonAdapter. Subclasses extend the same chain by overriding getItemViewType,
 * getLayout and onBindViewHolder with their own view-type numbers.
 */
package com.cylevel.android.adapters;

import android.content.Context;

import com.cylevel.android.R;
import com.cylevel.android.adapters.base.CommonAdapter;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.data.Coupon;

import java.util.Calendar;

public class BareCouponAdapter extends CommonAdapter {

    /**
     * Distinct from 9 and 10, used by subclasses, so layouts never collide.
     */
    private static final int VIEW_TYPE_COUPON = 7;
    private static final int VIEW_TYPE_COUPON_ACTIVE = 8;

    private final Context mContext;

    public BareCouponAdapter(Context context, ClickListener listener) {
        super(listener);
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }

    @Override
    public int getItemViewType(int position) {
        CommonItem item = getItem(position);
        if (item instanceof Coupon) {
            // A non-null redeemed date picks the active layout.
            return ((Coupon) item).getRedeemedDate() != null ? VIEW_TYPE_COUPON_ACTIVE :
                    VIEW_TYPE_COUPON;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == VIEW_TYPE_COUPON) {
            return R.layout.coupon_list_item;
        } else if (viewType == VIEW_TYPE_COUPON_ACTIVE) {
            return R.layout.coupon_active_list_item;
        }
        return super.getLayout(viewType);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        CommonItem item = getItem(position);
        if (item instanceof Coupon) {
            // Passing the redeemed date makes countExpires show the redeemed label instead of the
            // expiry label.
            Calendar redeemedDate = ((Coupon) item).getRedeemedDate();
            AdapterUtils.setupCouponViews(mContext, position, holder, (Coupon) item, redeemedDate);
        }

        // Called for every item, so the base adapter's binding still runs after the coupon fields
        // are set.
        super.onBindViewHolder(holder, position);
    }
}
