/*
 * Gives a list-backed feed the same pull-to-refresh, error reporting and location-driven reloads
 * as the cursor variant. Here a swipe only calls performRefresh(false) and clears no stored rows.
 * Coupon clicks open the coupon viewer by id. Business clicks open the location viewer when the
 * business has exactly one location, and the business viewer otherwise. Both transitions animate
 * the row icon as a shared element. onError is not final here, so PtrPaginatableFragment extends
 * it.
 */
package com.cylevel.android.fragments.parent;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.client.LoggedOffException;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.viewers.BusinessViewerActivity;
import com.cylevel.android.ui.viewers.CouponViewerActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;

import java.sql.SQLException;

public abstract class PtrFragment extends SwipeRefreshListFragment implements SwipeRefreshLayout.OnRefreshListener, ClickListener {

    @Override
    public void onClick(int position, CommonViewHolder holder, CommonItem item) {
        // Unsupported item types return before any transition name or bitmap is read.
        if (!(item instanceof Coupon) && !(item instanceof Business)) {
            return;
        }

        String transitionName = ViewCompat.getTransitionName(holder.icon);

        if (item instanceof Coupon) {
            final Activity ctx = getActivity();

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, holder.icon, transitionName);
            // The coupon branch adds no bitmapInfo extra. Only businesses pass the Ion key.
            Intent intent = new Intent(ctx, CouponViewerActivity.class)
                    .putExtra("coupon_id", ((Coupon) item).getId());

            ActivityCompat.startActivity(ctx, intent, options.toBundle());
        } else if (item instanceof Business) {
            final Activity ctx = getActivity();
            Business business = (Business) item;
            Intent intent;
            // A single location skips the business screen: a list of one opens
            // LocationViewerActivity with that location's id, while zero, two or more locations
            // open BusinessViewerActivity with the whole Business.
            if (business.getLocations().size()==1) {
                intent = new Intent(ctx, LocationViewerActivity.class)
                        .putExtra("location_id", business.getLocations().get(0).getLocationId());
            } else {
                intent = new Intent(ctx, BusinessViewerActivity.class)
                        .putExtra("retailer", item);
            }

            // The bitmap info is read only after the intent is chosen, so either viewer gets the
            // key when the icon has one.
            final BitmapInfo ionIcon = Ion.with(holder.icon).getBitmapInfo();
            if (ionIcon != null){
                intent.putExtra("bitmapInfo", ionIcon.key);
            }

            ActivityCompat.startActivity(ctx, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, holder.icon, transitionName)
                            .toBundle());
        }
    }

    @Override
    protected void onError(Exception e) {
        final Activity ctx = getActivity();
        if (ctx != null) {
            if (e instanceof LoggedOffException) {
                Utils.showLoggedOffDialog(ctx);
            } else {
                String error = e.getMessage();
                if (e instanceof SQLException) {
                    error = getString(R.string.something_wrong);
                }

                Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
                setEmptyText(error);
            }
        }
    }

    @Override
    protected void onInitialRefresh() {
        super.onInitialRefresh();

        Utils.checkForLocationServices(getActivity());
    }

    @Override
    public void onRefresh() {
        // Nothing stored is deleted before reloading, unlike the cursor variant.
        performRefresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setLocationListener(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // A fix can arrive while no activity is attached, so the cast and reload are
                    // skipped then.
                    if (getActivity() != null) {
                        boolean changeLocation = true;
                        Location loc = ((MainActivity) getActivity()).getLastKnownLocation();
                        if (loc != null) {
                            float distance = location.distanceTo(loc);
                            // A move of 0.5 m is ignored. A move of 1.0 m or more, or a first fix
                            // with no last known location, reloads.
                            if (distance < 1.0f) {
                                changeLocation = false;
                            }
                        }

                        if (changeLocation) {
                            onInitialRefresh();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This works because SwipeRefreshListFragment created the swipe layout in onCreateView,
        // which runs first.
        setOnRefreshListener(this);

        RecyclerView rv = getRecyclerView();
        // Rows may draw into the list padding while scrolling, and focus stays off row children.
        rv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        rv.setClipToPadding(false);
    }

}
