/*
 * Runs a location-based business search for the "query" argument and shows the results as a
 * paginated pull-to-refresh list. Each refresh checks the network and Play services, waits on the
 * activity, then sends the trimmed query with the current page and last known location to the
 * client. Each business found gets a distance in miles and a favorite flag before being listed. A
 * load-more card is added while more pages remain. The empty text is set along each path so that
 * an empty or null result explains itself.
 */
package com.cylevel.android.fragments.pages;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.search.Query;
import com.cylevel.android.api.search.Result;
import com.cylevel.android.fragments.parent.PtrPaginatableFragment;
import com.cylevel.android.misc.LoadMoreCard;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;
import com.google.android.gms.common.ConnectionResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchFragment extends PtrPaginatableFragment {
    @Override
    public int getEmptyText() {
        return R.string.empty_search_query;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        getRecyclerView()
                .setPadding(getRecyclerView().getPaddingLeft(), (int) getResources().getDimension(R.dimen.space_xlarge),
                        getRecyclerView().getPaddingRight(), getRecyclerView().getPaddingBottom());
    }

    @Override
    protected List refresh(boolean paginating) throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException {
        List items = null;
        if (getActivity() == null || getArguments() == null)
            items = new ArrayList<>();
        else if (!Silk.isOnline(getActivity())) {
            setEmptyText(getString(R.string.network_error_text));
        } else {
            final int status = ((MainActivity) getActivity()).isServicesConnected();
            if (status != ConnectionResult.SUCCESS) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        LocationDrawerActivity.ErrorDialogFragment errorDialog = ((MainActivity) getActivity()).createPlayServicesDialog(status);
                        if (errorDialog != null)
                            errorDialog.show(getActivity().getFragmentManager(), "PLAY_SERVICES_ERROR");
                    }
                });
                setEmptyText(getString(R.string.play_error));
                return null;
            }
            ((MainActivity) getActivity()).waitForConnection();
            // The location is stored with setLocation even when it is null.
            Location location = ((MainActivity) getActivity()).getLastKnownLocation();
            setLocation(location);
            CyleVelClient client = App.get(getActivity()).getClient();
            items = new ArrayList<>();
            if (location == null) {
                setEmptyText(getString(R.string.no_location_text));
            } else {
                // Set before searching so that a search with no results leaves this text showing.
                setEmptyText(getString(R.string.no_business_text));
                String query = getArguments().getString("query", "").trim();
                Query search = new Query(query, getPage());
                search.setLocation(
                        new com.cylevel.android.api.search.Location(location));
                Result result = client.search(search);
                if (result != null && result.size() > 0) {
                    for (BusinessLocation businessLocation : (List<BusinessLocation>) result.getArray())
                        businessLocation.setDistance(Utils.getDistanceBetweenInMiles(location, businessLocation.getLocation()))
                                .setFavorited(FavoritedBusinessProvider
                                        .contains(getActivity(), businessLocation.getBusinessId()));
                    items.addAll(result.getArray());
                    // Example: on page 1 of 3 a LoadMoreCard is appended; on page 3 of 3 nothing
                    // is added and the end is only logged.
                    if (getPage() < result.getPages())
                        items.add(new LoadMoreCard(getActivity()));
                    else
                        Log.v("SearchFragment", "Can't paginate anymore, current page (" + getPage() + ") is last page (" + result.getPages() + ")");
                }
            }
        }
        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when nothing is loaded; otherwise the loaded items are passed to
        // Utils.markIsFavorited.
        if (getAdapter().getItemCount() > 0)
            Utils.markIsFavorited(getActivity(), getAdapter().getItems());
    }
}
