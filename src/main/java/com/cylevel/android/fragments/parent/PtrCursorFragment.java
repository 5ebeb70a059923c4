/*
 * Adds pull-to-refresh, item-click navigation, error reporting and location-driven reloads to a
 * cursor-backed feed fragment. A swipe deletes the rows stored under the loader URI through the
 * content resolver and then calls performRefresh(false). Clicks on coupons and businesses open a
 * viewer activity with a shared-element transition on the row icon. While resumed, the fragment
 * installs a listener on MainActivity, and a fix at least one metre from the activity's last known
 * location reruns onInitialRefresh.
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
import com.cylevel.android.ui.viewers.CouponViewerActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;

import java.sql.SQLException;

public abstract class PtrCursorFragment extends SwipeRefreshCursorFragment implements SwipeRefreshLayout.OnRefreshListener, ClickListener {

    @Override
    public void onClick(int position, CommonViewHolder holder, CommonItem item) {
        // The transition name pairs the icon with the matching view in the opened viewer.
        // ViewCompat returns null when no name was set.
        String transitionName = ViewCompat.getTransitionName(holder.icon);
        // Ion's bitmap info is read once for both branches. When it is present, only its key goes
        // into the intent as bitmapInfo, not the bitmap itself.
        final BitmapInfo ionIcon = Ion.with(holder.icon).getBitmapInfo();

        // Any item that is neither a Coupon nor a Business falls through, so the click does
        // nothing.
        if (item instanceof Coupon) {
            final Activity ctx = getActivity();

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, holder.icon, transitionName);
            Intent intent = new Intent(ctx, CouponViewerActivity.class);
            if (ionIcon != null) {
                intent.putExtra("bitmapInfo", ionIcon.key);
            }

            // The coupon is passed by id only. The options bundle carries the shared-element
            // animation.
            ActivityCompat.startActivity(ctx, intent.putExtra("coupon_id", ((Coupon) item).getId()), options.toBundle());
        } else if (item instanceof Business) {
            final Activity ctx = getActivity();

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, holder.icon, transitionName);
            Intent intent = new Intent(ctx, LocationViewerActivity.class);
            if (ionIcon != null) {
                intent.putExtra("bitmapInfo", ionIcon.key);
            }

            // Unlike the coupon branch, the whole Business goes in under retailer. This compiles
            // only because Business matches a Parcelable or Serializable overload of putExtra.
            ActivityCompat.startActivity(ctx, intent.putExtra("retailer", item), options.toBundle());
        }
    }

    @Override
    protected final void onError(Exception e) {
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

        // Runs after the base initial refresh. It runs again on every location fix that triggers a
        // reload.
        Utils.checkForLocationServices(getActivity());
    }

    @Override
    public void onRefresh() {
        final Activity ctx = getActivity();
        // A null selection deletes every row under the loader URI, so the reload starts from an
        // empty store.
        ctx.getContentResolver().delete(getLoaderUri(), null, null);

        performRefresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host is MainActivity. Each resume hands it a new anonymous
        // listener.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setLocationListener(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // A fix can arrive after the fragment has detached.
                    if (getActivity() == null) return;
                    boolean changeLocation = true;
                    Location loc = ((MainActivity) getActivity()).getLastKnownLocation();
                    if (loc != null) {
                        // distanceTo measures in metres. A fix 0.4 m from the last known location
                        // skips the reload, while 1.0 m or more, or no last known location at all,
                        // calls onInitialRefresh.
                        float distance = location.distanceTo(loc);
                        if (distance < 1.0f) {
                            changeLocation = false;
                        }
                    }

                    if (changeLocation) {
                        onInitialRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The swipe layout already exists here, because SwipeRefreshCursorFragment builds it in
        // onCreateView, which runs first.
        setOnRefreshListener(this);

        RecyclerView rv = getRecyclerView();
        // Row children cannot take focus. With clipToPadding off, rows draw into the list's
        // padding while scrolling.
        rv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        rv.setClipToPadding(false);
    }

}
