/*
 * Static helpers that copy Business, BusinessLocation and Coupon data into a CommonViewHolder; the
 * adapters call them from onBindViewHolder. Many views are null-checked because different row
 * layouts hold different subsets of the holder's views. Images load through Ion from the current
 * App host plus the item's relative path, and each image gets a transition name. The action button
 * gets the adapter position as its tag, a larger touch area and an activated state that reflects
 * favorite or wallet status.
 */
package com.cylevel.android.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.TouchDelegate;
import android.view.View;

import com.koushikdutta.ion.Ion;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.silklegacy.utilities.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdapterUtils {

    public static final String LOCATION_TRANSITION_NAME = "location_image";
    public static final String BUSINESS_TRANSITION_NAME = "business_image";
    public static final String COUPON_TRANSITION_NAME = "coupon_image";

    /**
     * title, countExpires and distance are used without null checks, so any layout bound here must
     * contain them. nextDate chooses between a coupon count and the next expiry date.
     */
    public static void setupBusinessLocationViews(Context context, int position, CommonViewHolder holder,
                                                  BusinessLocation location, boolean nextDate) {
        if (holder.icon != null) {
            // The URL is built from the current host, so after setServer the images come from the
            // newly chosen server.
            String imageUrl = App.get(context).getHost() + location.getBusinessImageUrl();
            Ion.with(holder.icon).load(imageUrl);
            ViewCompat.setTransitionName(holder.icon, LOCATION_TRANSITION_NAME);
        }
        holder.title.setText(location.getName());

        if (holder.message != null) {
            holder.message.setText(location.getBusinessMessage());
        }


        if (!nextDate) {
            String text;
            // Exactly 1 uses the singular string; 0 and every count above 1 use the plural format.
            if (location.getNumberOfCoupons() != 1) {
                text = context.getString(R.string.pluralCoupons, location.getNumberOfCoupons());
            } else {
                text = context.getString(R.string.oneCoupon);
            }
            holder.countExpires.setText(text);
            holder.countExpires.setVisibility(View.VISIBLE);
        } else {
            Calendar calendar = new GregorianCalendar();
            // The value is treated as epoch milliseconds.
            calendar.setTimeInMillis(location.getExpiresNextDate());
            holder.countExpires.setText(context.getString(R.string.couponRedeemedWithExpires,
                    TimeUtils.toStringDate(calendar, true, true)));
            holder.countExpires.setVisibility(View.VISIBLE);
        }


        // Rounds to two decimals, e.g. 1.2345 → 123.45 → 123 → 1.23, shown as "1.23 mi"; 1.2
        // prints as "1.2 mi", not "1.20".
        holder.distance.setText(Math.round(location.getDistance() * 100) / 100.0 + " mi");
        if (holder.button1 != null) {
            // The click handler in CategoryBusinessAdapter reads this tag back to find the row's
            // item.
            holder.button1.setTag(position);
            setupTouchDelegate(context, holder.button1);
            holder.button1.setActivated(location.isFavorited());
        }
    }

    public static void setupBusinessViews(final Context context, int position, final CommonViewHolder holder,
                                          Business business) {
        if (holder.icon != null) {
            String imageUrl = App.get(context).getHost() + business.getImageUrl();
            Ion.with(holder.icon).load(imageUrl);
            // A business with exactly one location gets the location transition name; all others
            // get the business one.
            ViewCompat.setTransitionName(holder.icon, business.getLocations().size() == 1 ?
                    LOCATION_TRANSITION_NAME : BUSINESS_TRANSITION_NAME);
        }
        holder.title.setText(business.getName());
        if (holder.message != null) {
            holder.message.setText(business.getMessage());
        }
        if (holder.distance != null) {
            holder.distance.setText(Math.round(business.getDistance() * 100) / 100.0 + " mi");
        }
        if (holder.button1 != null) {
            holder.button1.setTag(position);
            setupTouchDelegate(context, holder.button1);
            holder.button1.setActivated(business.isFavorited());
        }
    }

    public static void setupCouponViews(final Context context, int position, final CommonViewHolder holder,
                                        Coupon coupon, Calendar redeemedDate) {
        if (holder.icon != null) {
            String imageUrl = App.get(context).getHost() + coupon.getMediaUrl();
            Ion.with(holder.icon).load(imageUrl);
            ViewCompat.setTransitionName(holder.icon, COUPON_TRANSITION_NAME);
        }
        if (holder.title != null)
            holder.title.setText(coupon.getHeader());
        if (holder.message != null) {
            String text = coupon.getDescription();
            // A null, empty or whitespace-only description is replaced by the worthlessPaper
            // string.
            if (text == null || text.trim().isEmpty()) {
                text = context.getString(R.string.worthlessPaper);
            }
            holder.message.setText(text);
        }
        if (holder.summary != null)
            holder.summary.setText(coupon.getBusiness());

        if (holder.countExpires != null) {
            // A non-null redeemedDate shows the redeemed date; otherwise the label is chosen by
            // isExpired and shows the coupon's end date.
            if (redeemedDate != null) {
                String text = context.getString(R.string.couponRedeemed,
                        TimeUtils.toStringDate(redeemedDate, true, true));
                holder.countExpires.setText(text);
            } else {
                int resId;
                if (coupon.isExpired()) {
                    resId = R.string.couponActiveWithExpires;
                } else {
                    resId = R.string.couponRedeemedWithExpires;
                }
                String text = context.getString(resId, TimeUtils.toStringDate(coupon.getEndDate(), true, true));
                holder.countExpires.setText(text);
            }

        }
        if (holder.button1 != null) {
            holder.button1.setTag(position);
            setupTouchDelegate(context, holder.button1);
            // Activated marks coupons already in the wallet.
            holder.button1.setActivated(coupon.isInWallet());
        }
    }

    /**
     * Expands the touchable area of the given view on all sides.
     */
    public static void setupTouchDelegate(Context context, final View view) {
        // The size is converted to whole pixels and added on every side, e.g. a 40×40 icon with 12
        // px becomes a 64×64 touch area.
        final int delegationSize = context.getResources().getDimensionPixelSize(R.dimen.iconTouchDelegation);
        assert view.getParent() != null;
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                final Rect r = new Rect();
                view.getHitRect(r);

                r.top -= delegationSize;
                r.bottom += delegationSize;
                r.left -= delegationSize;
                r.right += delegationSize;

                TouchDelegate touchDelegate = new TouchDelegate(r, view);
                ((View) view.getParent()).setTouchDelegate(touchDelegate);
            }
        });
    }
}
