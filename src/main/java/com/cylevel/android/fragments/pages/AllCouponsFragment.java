/*
 * Lists businesses with coupons near the user in a pull-to-refresh, paginated list. The first page
 * starts with filter cards: a header, a top-level and a sub-category spinner, a location box and a
 * results header. refresh() builds each page. It checks that the device is online and that Play
 * Services are connected, waits for a location fix, and loads categories from the CategoryProvider
 * cache or from the API. It then asks the client for businesses around the picked place, or else
 * the last known location, filtered by category choices that are saved as 1-based indices in
 * default shared preferences. A place picked in PlacesSearchActivity lives in the two location
 * fields and is carried from pause to the next create through preference entries.
 */
package com.cylevel.android.fragments.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.AllCouponsAdapter;
import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Category;
import com.cylevel.android.api.search.Result;
import com.cylevel.android.fragments.parent.PtrPaginatableFragment;
import com.cylevel.android.misc.CardCenteredHeader;
import com.cylevel.android.misc.CardHeader;
import com.cylevel.android.misc.ListSpinner;
import com.cylevel.android.misc.LoadMoreCard;
import com.cylevel.android.misc.LocationBox;
import com.cylevel.android.providers.CategoryProvider;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.PlacesSearchActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;
import com.google.android.gms.common.ConnectionResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class AllCouponsFragment extends PtrPaginatableFragment {

    /**
     * Tags the place-search launch so onActivityResult can tell its result apart.
     */
    private static final int PLACE_SEARCH_REQUESTCODE = 4000;
    /**
     * Place picked by the user. When it is null, the search uses the device's last known location.
     */
    private Location location;
    private String locationAddress;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get restored location values
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.contains("last_selected_place_location")) {
            String rawLocation = prefs.getString("last_selected_place_location", null);
            // onPause stores the place as latitude and longitude joined by a colon, so
            // "40.7:-74.0" splits into "40.7" and "-74.0".
            String[] split = rawLocation.split(":");
            location = new Location("");
            location.setLatitude(Double.parseDouble(split[0]));
            location.setLongitude(Double.parseDouble(split[1]));
            locationAddress = prefs.getString("last_selected_place_address", null);
            // Entries are deleted once read, so they carry only one pause-to-create round. onPause
            // writes them again each time.
            prefs.edit()
                    .remove("last_selected_place_location")
                    .remove("last_selected_place_address")
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save selection
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // With no picked place, the keys are removed, so a later create falls back to the device
        // location.
        if (location != null) {
            editor.putString("last_selected_place_location", location.getLatitude() + ":" + location.getLongitude())
                    .putString("last_selected_place_address", locationAddress);
        } else {
            editor.remove("last_selected_place_location")
                    .remove("last_selected_place_address");
        }
        editor.apply();
    }

    @Override
    protected AllCouponsAdapter initializeAdapter() {
        return new AllCouponsAdapter(getActivity(), this, this,
                new AllCouponsAdapter.OnCategorySelectedListener() {
                    @Override
                    public void onCategorySelected(int position, boolean topLevel) {
                        // Every category pick reloads the list. refresh reads the choice back from
                        // the saved preference indices.
                        performRefresh(false);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = getRecyclerView();
        rv.setClipToPadding(false);
        // The top padding of one bar height puts the first card below the bar, and turning
        // clipping off still lets items scroll into that padded strip.
        rv.setPadding(rv.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.bar_size), rv.getPaddingRight(), rv.getPaddingBottom());
    }

    private static String getCategoryChoice(Context context) {
        String category;
        int topLevel = getLastSelectedTopLevel(context);
        List cache = getCache(context);
        // The saved top level is 1-based, and 0 means no category. For example, a level of 2 picks
        // cache.get(1). A level past the cache, e.g. an empty one, also gives none.
        if (topLevel == 0 || cache == null || cache.size() < topLevel)
            category = null;
        else
            category = ((Category) cache.get(topLevel - 1)).getName();
        return category;
    }

    /**
     * Both saved levels are 1-based. For example, top 2 and sub 3 pick
     * cache.get(1).getSubCategories().get(2). A top level past the cache or a sub level of 0 gives
     * none.
     */
    private static String getSubCategoryChoice(Context context) {
        String subcategory;
        int topLevel = getLastSelectedTopLevel(context);
        if (topLevel == 0)
            subcategory = null;
        else {
            int subLevel = getLastSelectedSubLevel(context);
            List cache = getCache(context);
            if (topLevel > cache.size()) return null;
            Category parent = (Category) cache.get(topLevel - 1);
            if (subLevel == 0 || parent.getSubCategories() == null || parent.getSubCategories().size() == 0)
                subcategory = null;
            else
                subcategory = ((Category) parent.getSubCategories().get(subLevel - 1)).getName();
        }
        return subcategory;
    }

    @Override
    protected List refresh(boolean paging) throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException {
        // We start with an empty list that we will be filling.
        List data = new ArrayList<>();
        final Location lastLocation;
        // Without an activity nothing can be queried, so an empty list is returned.
        if (getActivity() == null) { // Won't be able to do anything, giveup now
            return data;
        } else if (!Silk.isOnline(getActivity())) {
            setEmptyText(getString(R.string.error_offline));
            return null;
        }
        // The result is a ConnectionResult code, and any value other than SUCCESS stops the load.
        final int error = ((MainActivity) getActivity()).isServicesConnected();
        if (error != ConnectionResult.SUCCESS) {
            // The dialog is shown through runOnUiThread, and the activity is checked again inside
            // the runnable since it may be gone by the time it runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    final LocationDrawerActivity.ErrorDialogFragment errorDialog = ((MainActivity) getActivity()).createPlayServicesDialog(error);
                    if (errorDialog != null) {
                        errorDialog.show(getActivity().getFragmentManager(), "PLAY_SERVICES_ERROR");
                    }
                }
            });
            setEmptyText(getString(R.string.play_services_unavailable));
            return null;
        } else {
            ((MainActivity) getActivity()).waitForConnection();
            lastLocation = ((MainActivity) getActivity()).getLastKnownLocation();
            setLocation(lastLocation);
        }
        final CyleVelClient client = App.get(getActivity()).getClient();

        data = new ArrayList();
        // Filter cards are built only for a first-page load, so later pages append results alone.
        if (!paging) {
            // Filters
            data.add(new CardHeader(getActivity(), R.string.settings_filters, 0, true));
            List categories = getCache(getActivity());
            // An empty cache is filled from the API, and each category is stored so later getCache
            // calls see it. onRefresh clears the cache, so a pull-to-refresh fetches the
            // categories again.
            if (categories.size() == 0) {
                categories = client.getCategories();
                for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
                    Category cat = (Category) iterator.next();
                    CategoryProvider.add(getActivity(), cat);
                }
            }
            int topLevel = getLastSelectedTopLevel(getActivity());
            // A choice past a category list that has since shrunk falls back to none.
            if (topLevel > categories.size()) {
                topLevel = 0;
                setLastSelectedTopLevel(getActivity(), 0);
                setLastSelectedSubLevel(getActivity(), 0);
            }
            ListSpinner spinnerTop = new ListSpinner(0, false);
            spinnerTop.setCategoryItems(getActivity(), categories);
            data.add(spinnerTop);
            ListSpinner spinnerSub = new ListSpinner(1, false);
            // The sub spinner lists the children of the chosen top category, so top level 2 shows
            // categories.get(1)'s subcategories.
            if (topLevel > 0)
                spinnerSub.setCategoryItems(getActivity(), ((Category) categories.get(topLevel - 1)).getSubCategories());
            else
                spinnerSub.setCategoryItems(getActivity(), null);
            data.add(spinnerSub);
            LocationBox locationBox = new LocationBox();
            if (locationAddress != null) {
                locationBox.setText(getString(R.string.allcoupons_header_choose_location_address, locationAddress));
            } else {
                locationBox.setText(getString(R.string.allcoupons_header_choose_location));
            }
            data.add(locationBox);

            // Results
            data.add(new CardHeader(getActivity(), R.string.header_results, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH));
            // On a first load without a fix, the list shows a getting-location card and skips the
            // search.
            if (lastLocation == null) {
                data.add(new CardCenteredHeader(getActivity(), R.string.allcoupons_gettinglocation));
                return data;
            }
        }
        // A picked place takes priority over the device's own location as the search centre.
        Location place = location == null ? lastLocation : location;

        // This branch is reached only when paging, since a first load without a location returned
        // above. The page counter is decremented and a load-more card with a failure message is
        // added.
        if (lastLocation == null) {
            // Can't do anything for now
            decrementPage();
            data.add(new LoadMoreCard(getActivity(), R.string.allcoupons_paginationfailed));
        } else {
            final String category = getCategoryChoice(getActivity());
            final String subcategory = getSubCategoryChoice(getActivity());
            // Category and subcategory are null when no choice is saved, and the search then runs
            // without that filter.
            Result result = client.getLocationBusinesses(place, getPage(), category, subcategory, true);
            if (result == null || result.size() == 0) {
                // An empty later page adds nothing, so the list just stops growing.
                if (!paging) data.add(new CardCenteredHeader(getActivity(), R.string.results_noresults));
            } else {
                for (Iterator iterator = result.getArray().iterator(); iterator.hasNext(); ) {
                    BusinessLocation businessLocation = (BusinessLocation) iterator.next();
                    // Distance is measured from the device's last location even when the search
                    // used a picked place.
                    businessLocation.setDistance(Utils.getDistanceBetweenInMiles(lastLocation, businessLocation.getLocation()))
                            .setFavorited(FavoritedBusinessProvider.contains(getActivity(), businessLocation.getBusinessId()));
                }
                data.addAll(result.getArray());
                // For example, page 2 of 5 adds a load-more card, while page 5 of 5 only logs.
                if (getPage() < result.getPages()) {
                    data.add(new LoadMoreCard(getActivity()));
                } else {
                    Log.v("AllCouponsFragment", "Can't paginate anymore, current page (" + getPage() + ") is last page (" + result.getPages() + ")");
                }
            }
        }
        return data;
    }

    /**
     * Reads every cached row into a Category and skips rows that convert to null. An empty table
     * gives an empty list, which refresh treats as a signal to fetch from the API.
     */
    private static List getCache(Context context) {
        Cursor cursor = context.getContentResolver().query(CategoryProvider.CATEGORIES_URI, null, null, null, null);
        List<Category> categories = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Category entry = CommonCursorAdapter.performConvert(cursor, Category.class);
                if (entry != null) categories.add(entry);
            }
        }
        cursor.close();
        return categories;
    }

    /**
     * commit writes synchronously, so a refresh started right after sees the new index.
     */
    public static void setLastSelectedTopLevel(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("allcoupons_topcategory", index).commit();
    }

    public static int getLastSelectedTopLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allcoupons_topcategory", 0);
    }

    public static void setLastSelectedSubLevel(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("allcoupons_subcategory", index).commit();
    }

    public static int getLastSelectedSubLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allcoupons_subcategory", 0);
    }

    @Override
    public int getEmptyText() {
        return R.string.empty_allcoupons;
    }

    @Override
    public void onRefresh() {
        // The category cache is cleared before the refresh, so refresh reloads categories from the
        // API.
        CategoryProvider.clear(getActivity());
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) activity.selectNavDrawer(3);
        if (getAdapter().getItemCount() > 0) {
            Utils.markIsFavorited(getActivity(), getAdapter().getItems());
        }
    }

    @Override
    public void onClick(int position, CommonViewHolder holder, CommonItem entry) {
        super.onClick(position, holder, entry);
        // Position 3 is the location box in the first-page order refresh builds: filter header,
        // top spinner, sub spinner, then location box.
        if (position == 3) {
            startActivityForResult(new Intent(getActivity(), PlacesSearchActivity.class), PLACE_SEARCH_REQUESTCODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_SEARCH_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without a location extra clears the pick and returns the search to
                // the device location.
                if (data != null && data.hasExtra("location")) {
                    location = data.getParcelableExtra("location");
                    locationAddress = data.getStringExtra("address");
                } else {
                    location = null;
                    locationAddress = null;
                }
                performRefresh(true);
            } else {
                // A cancelled search keeps the old place and only redraws the current items.
                getAdapter().notifyDataSetChanged();
            }
        }
    }
}
