/*
 * Lists nearby business locations that have flash coupons, one page at a time, each with its
 * distance from the user and its favorite state. refresh first checks the activity and
 * connectivity, then Play services, and waits for the activity's connection. It then passes the
 * last known location to the base class through setLocation and fetches the page given by getPage.
 * When more pages remain a LoadMoreCard is appended, and clicking it calls performPaginate.
 * Clicking a location opens its viewer with a shared-element transition on the icon.
 */
package com.cylevel.android.fragments.pages;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.search.Result;
import com.cylevel.android.fragments.parent.PtrPaginatableFragment;
import com.cylevel.android.misc.LoadMoreCard;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;
import com.cylevel.android.ui.viewers.LocationViewerActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FlashCouponsFragment extends PtrPaginatableFragment {

    @Override
    public int getEmptyText() {
        return R.string.no_flash_coupons;
    }

    @Override
    public void onClick(int pos, CommonViewHolder vh, CommonItem item) {
        // The transition name comes from the clicked holder's icon, so the viewer can animate that
        // same view.
        final String imgTransName = ViewCompat.getTransitionName(vh.icon);
        if (getActivity() == null) return;
        // The load-more card asks the base class for the next page instead of opening anything.
        if (item instanceof LoadMoreCard) {
            performPaginate();
        } else if (item instanceof BusinessLocation) {
            final Activity act = getActivity();
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(act, vh.icon, imgTransName);
            // The viewer receives the location id and an is_flash flag set to true.
            ActivityCompat.startActivity(act,
                    new Intent(act, LocationViewerActivity.class)
                            .putExtra("location_id", ((BusinessLocation) item).getLocationId())
                            .putExtra("is_flash", true),
                    options.toBundle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity act = (MainActivity) getActivity();
        if (act != null)
            act.selectNavDrawer(6);
        // Favorite marks are only rechecked when some items are already loaded.
        if (getAdapter().getItemCount() > 0)
            Utils.markIsFavorited(getActivity(), getAdapter().getItems());
    }

    @Override
    protected List refresh(boolean paginating) throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException {
        // Connectivity is checked before Play services here. A missing activity yields an empty
        // list, while the offline and Play services failures set an explanatory empty text and
        // return null.
        if (getActivity() == null) {
            return new ArrayList();
        } else if (!Silk.isOnline(getActivity())) {
            setEmptyText(getString(R.string.no_internet_connection));
            return null;
        }
        final int playServicesStatus = ((MainActivity) getActivity()).isServicesConnected();
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // The error dialog is posted to the UI thread and skipped if the fragment has lost its
            // activity by the time it runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    LocationDrawerActivity.ErrorDialogFragment fragment = ((MainActivity) getActivity()).createPlayServicesDialog(playServicesStatus);
                    if (fragment != null)
                        fragment.show(getActivity().getFragmentManager(), "PLAY_SERVICES_ERROR");
                }
            });
            setEmptyText(getString(R.string.play_services_required));
            return null;
        }
        ((MainActivity) getActivity()).waitForConnection();
        Location location = ((MainActivity) getActivity()).getLastKnownLocation();
        // The location is handed to the base class even when it is null.
        setLocation(location);

        CyleVelClient client = App.get(getActivity()).getClient();
        ArrayList entries = new ArrayList();

        // With no location, only the empty text changes and an empty list is returned, not null.
        if (location == null) {
            setEmptyText(getString(R.string.no_location));
        } else {
            // The empty text is set before the request, so an empty result already shows
            // nothing_nearby; the second call on a first-page miss sets the same string again.
            setEmptyText(getString(R.string.nothing_nearby));
            Result result = client.getFlashCouponBusinesses(location, getPage());
            if (result == null || result.size() == 0) {
                if (!paginating) setEmptyText(getString(R.string.nothing_nearby));
                return entries;
            }
            // Has results, display them
            for (BusinessLocation bl : (List<BusinessLocation>) result.getArray()) {
                // Distance and favorite state are set in place on each result before the whole
                // array is added.
                bl.setDistance(Utils.getDistanceBetweenInMiles(location, bl.getLocation()))
                        .setFavorited(FavoritedBusinessProvider.contains(getActivity(), bl.getBusinessId()));
            }
            entries.addAll(result.getArray());
            // Example: on page 2 of 3 a LoadMoreCard follows the results; on page 3 of 3 only a
            // log line is written and the list ends there.
            if (getPage() < result.getPages())
                entries.add(new LoadMoreCard(getActivity()));
            else
                Log.v("FlashCouponsFragment", "Can't paginate anymore, current page (" + getPage() + ") is last page (" + result.getPages() + ")");
        }

        return entries;
    }
}
