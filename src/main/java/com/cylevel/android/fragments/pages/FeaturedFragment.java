/*
 * Shows a grid of featured businesses near the user, headed by a full-width card with the user's
 * total CoupCash, and lets each business be favorited or unfavorited from its button. refresh
 * checks that the app is ready, that Play services are available and that the device is online. It
 * then waits for the activity's connection, stores the last known location in the location field
 * and asks the API client for user stats and featured businesses. onButtonClick later passes that
 * stored location to FavoriteBusinessTask, so favoriting only works once a refresh has found a
 * location. The grid's span lookup relies on the order in which refresh builds its list.
 */
package com.cylevel.android.fragments.pages;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.FeaturedGridAdapter;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.user.UserStats;
import com.cylevel.android.fragments.parent.PtrFragment;
import com.cylevel.android.misc.CardCenteredHeader;
import com.cylevel.android.misc.CardCompressed;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.tasks.FavoriteBusinessTask;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeaturedFragment extends PtrFragment implements ItemButtonCallback {

    /**
     * Written by refresh only after its readiness, Play services and connectivity checks pass, and
     * read by onButtonClick; an early return in refresh leaves the previous value in place.
     */
    private Location location;
    /**
     * Kept in a field so the span lookup can read the span count of the same manager it belongs
     * to.
     */
    GridLayoutManager glm;

    @Override
    public int getEmptyText() {
        return R.string.no_featured_businesses;
    }

    @Override
    protected LayoutManager getLayoutManager() {
        glm = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.ev_column_count));
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // With a column count of 2, item 0 and any centered header get span 2 and each
            // business gets span 1, so businesses sit two per row. The item-count guard keeps
            // getItem from being called on an empty adapter.
            @Override
            public int getSpanSize(int i) {
                // The first item and centered headers span the full row
                return i == 0 || (getAdapter().getItemCount() > 0 && getAdapter().getItem(i) instanceof CardCenteredHeader) ? glm.getSpanCount() : 1;
            }
        });
        return glm;
    }

    @Override
    protected FeaturedGridAdapter initializeAdapter() {
        return new FeaturedGridAdapter(getActivity(), this, this);
    }

    @Override
    public void onButtonClick(int pos, CommonItem item) {
        if (item instanceof Business) {
            // The favorite task needs a location, and there is none before a refresh has found
            // one, so the user gets a toast and no task is started.
            if (location == null) {
                Toast.makeText(getActivity(), R.string.no_location_error, Toast.LENGTH_LONG).show();
                return;
            }
            final Business b = (Business) item;
            // A business already in the local favorites provider is being removed, otherwise it is
            // being added; the task reports the final state as added, and that state is written
            // back into the adapter item.
            boolean deleting = FavoritedBusinessProvider.contains(getActivity(), b.getId());
            new FavoriteBusinessTask(getActivity(), b, deleting, location, new FavoriteBusinessTask.OnCompleteListener() {
                @Override
                public void onComplete(boolean added) {
                    getAdapter().update(b.setFavorited(added));
                }
            }).execute(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity act = (MainActivity) getActivity();
        if (act != null) {
            act.selectNavDrawer(0);
            act.setTitle(R.string.featured_businesses);
        }
        // Items are passed to Utils.markIsFavorited only when the adapter already holds some.
        if (getAdapter().getItemCount() > 0)
            Utils.markIsFavorited(act, getAdapter().getItems());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = (int) getResources().getDimension(R.dimen.horizontal_tablet_card_padding);
        getRecyclerView().setPadding(padding, getRecyclerView().getPaddingTop(), padding, getRecyclerView().getPaddingBottom());
    }

    @Override
    protected List refresh(boolean paginating) throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException {
        List entries = new ArrayList();
        // With no activity, or before App reports ready, an empty list is returned without any
        // network work.
        if (getActivity() == null || !App.isReady(getActivity()))
            return entries;
        // Play services are checked before connectivity here. A failed status posts the error
        // dialog through runOnUiThread and skips it if the activity is gone by the time it runs.
        final int playServicesStatus = ((MainActivity) getActivity()).isServicesConnected();
        if (playServicesStatus != ConnectionResult.SUCCESS) {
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
            // This failure path and the two below return null rather than an empty list, after
            // setting an empty text that explains why.
            return null;
        } else if (!Silk.isOnline(getActivity())) {
            setEmptyText(getString(R.string.no_internet_connection));
            return null;
        }
        ((MainActivity) getActivity()).waitForConnection();
        // waitForConnection runs first, so the last known location is read only after the
        // activity's connection is ready.
        location = ((MainActivity) getActivity()).getLastKnownLocation();
        if (location == null) {
            setEmptyText(getString(R.string.no_location));
            return null;
        } else {
            CyleVelClient client = App.get(getActivity()).getClient();
            UserStats userStats = client.getUserStats();
            // On success the stats card is always entry 0, which is the item the span lookup
            // widens to the full row.
            entries.add(new CardCompressed(getActivity(), R.string.coupcash_format, userStats.getTotalCoupCash()));
            List<Business> featured = client.getFeaturedBusinesses(location);
            if (featured.size() > 0) {
                for (Business b : featured) {
                    List<BusinessLocation> locations = b.getLocations();
                    if (locations != null && locations.size() > 0) {
                        // Distance is measured to the branch nearest the user; a business with no
                        // locations keeps whatever distance it already had.
                        BusinessLocation closest = b.getNearestLocation(location);
                        b.setDistance(Utils.getDistanceBetweenInMiles(location, closest.getLocation()));
                    }
                    // The favorited flag comes from the local provider, and the value returned by
                    // setFavorited is what gets added to the list.
                    entries.add(b.setFavorited(FavoritedBusinessProvider.contains(getActivity(), b.getId())));
                }
            } else {
                // With no featured businesses a centered header takes their place, and it also
                // spans the full row.
                entries.add(new CardCenteredHeader(getActivity(), R.string.no_featured_nearby));
            }
        }
        return entries;
    }

}
