/*
 * Lists the user's favorited businesses near the last known location, filtered by two spinners
 * (category and subcategory) and ordered by a stored sort mode. Both choices persist in default
 * SharedPreferences as 1-based indices, where 0 means none and n refers to cache entry n - 1. The
 * category cache lives in CategoryProvider. The first page refills it from the client when it is
 * empty, and a pull-to-refresh clears it. refresh builds header cards and spinners on the first
 * page, then business cards carrying distance and favorited flags.
 */
package com.cylevel.android.fragments.pages;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.FavoritesAdapter;
import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.Category;
import com.cylevel.android.api.search.Filter;
import com.cylevel.android.api.search.Scope;
import com.cylevel.android.fragments.parent.PtrPaginatableFragment;
import com.cylevel.android.misc.CardCenteredHeader;
import com.cylevel.android.misc.CardHeader;
import com.cylevel.android.misc.ListSpinner;
import com.cylevel.android.misc.LoadMoreCard;
import com.cylevel.android.providers.CategoryProvider;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.sort.FavoriteBusinessSort;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FavoritesFragment extends PtrPaginatableFragment {

    /**
     * commit writes before returning, so the next read sees the new index.
     */
    public static void setLastSelectedTopLevel(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favorites_topcategory", index).commit();
    }

    public static int getLastSelectedTopLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("favorites_topcategory", 0);
    }

    public static void setLastSelectedSubLevel(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favorites_subcategory", index).commit();
    }

    public static int getLastSelectedSubLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("favorites_subcategory", 0);
    }

    /**
     * Unlike a names-only list, this keeps whole Category objects, because the subcategory spinner
     * and the sub-level lookup need each category's subcategories.
     */
    private static List getCache(Context context) {
        Cursor cursor = context.getContentResolver().query(CategoryProvider.CATEGORIES_URI, null, null, null, null);
        List res = new ArrayList();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Category category = CommonCursorAdapter.performConvert(cursor, Category.class);
                if (category != null) {
                    res.add(category);
                }
            }
        }
        cursor.close();
        return res;
    }

    /**
     * Turns the stored 1-based index into a name; topLevel 3 reads cache entry 2. Returns null
     * when the stored index is 0 or past the cache, e.g. an empty one.
     */
    private static String getCategoryChoice(Context context) {
        int topLevel = getLastSelectedTopLevel(context);
        List cache = getCache(context);
        if (topLevel == 0 || cache == null || cache.size() < topLevel) return null;
        return ((Category) cache.get(topLevel - 1)).getName();
    }

    /**
     * Returns null when either stored level is 0, the top level is past the cache or the chosen
     * category has no subcategories. Sub-level 2 reads subcategory entry 1.
     */
    private static String getSubCategoryChoice(Context context) {
        int topLevel = getLastSelectedTopLevel(context);
        if (topLevel == 0) return null;
        int subLevel = getLastSelectedSubLevel(context);
        List cache = getCache(context);
        // Example: a stored top level of 2 with one cached category returns null.
        if (topLevel > cache.size()) return null;
        Category parent = ((Category) cache.get(topLevel - 1));
        if (subLevel == 0 || parent.getSubCategories() == null || parent.getSubCategories().size() == 0)
            return null;
        return ((Category) parent.getSubCategories().get(subLevel - 1)).getName();
    }

    @Override
    public int getEmptyText() {
        return R.string.new_beginning;
    }

    @Override
    protected FavoritesAdapter initializeAdapter() {
        // The listener ignores position and topLevel; refresh reads both choices from preferences,
        // so they must already be stored when this fires.
        return new FavoritesAdapter(getActivity(), this, this, new FavoritesAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int position, boolean topLevel) {
                performRefresh(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_pagelist_favorites, menu);
        if (getActivity() != null) {
            boolean drawerOpen = ((MainActivity) getActivity()).isDrawerOpen();
            menu.findItem(R.id.action_refresh).setVisible(!drawerOpen);
            // MODE_DISTANCE and any unknown stored value check the default item. These pairings
            // must match the modes onOptionsItemSelected stores.
            switch (FavoriteBusinessSort.getSortOrderMode(getActivity())) {
                case FavoriteBusinessSort.MODE_NAME_AZ:
                    menu.findItem(R.id.action_sort_distance).setChecked(true);
                    break;
                case FavoriteBusinessSort.MODE_DISTANCE:
                default:
                    menu.findItem(R.id.action_sort_default).setChecked(true);
                    break;
                case FavoriteBusinessSort.MODE_NAME_ZA:
                    menu.findItem(R.id.action_sort_coupans).setChecked(true);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_default:
                FavoriteBusinessSort.setSortOrderMode(this, FavoriteBusinessSort.MODE_DISTANCE);
                break;
            case R.id.action_sort_distance:
                FavoriteBusinessSort.setSortOrderMode(this, FavoriteBusinessSort.MODE_NAME_AZ);
                break;
            case R.id.action_sort_coupans:
                FavoriteBusinessSort.setSortOrderMode(this, FavoriteBusinessSort.MODE_NAME_ZA);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Clear category cache if refreshing
        CategoryProvider.clear(getActivity());
        // Because the cache is emptied first, the first-page refresh that follows fetches
        // categories from the client again.
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) {
            // Highlights drawer entry 5 and resets the title each time the page returns.
            ma.selectNavDrawer(5);
            ma.setTitle(R.string.textFavorites);
        }
        // Re-reads favorite flags for loaded businesses so they match the provider after
        // returning.
        if (getAdapter().getItemCount() > 0)
            Utils.markIsFavorited(getActivity(), getAdapter().getItems());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Top padding of one header height, with clipping off, starts the first card below that
        // space while letting cards scroll through it.
        final RecyclerView list = getRecyclerView();
        list.setClipToPadding(false);
        list.setPadding(list.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.landingCardHeader_height),
                list.getPaddingRight(), list.getPaddingBottom());
    }

    @Override
    protected List refresh(boolean fromPaginate) throws SilkHttpResponse.InvalidJSONException, InterruptedException,
            ParseException, JSONException {

        if (getActivity() == null) return new ArrayList();
        if (!Silk.isOnline(getActivity())) {
            setEmptyText(getString(R.string.babyNoInternet));
            return null;
        }
        final int servicesConnected = ((MainActivity) getActivity()).isServicesConnected();
        if (servicesConnected != ConnectionResult.SUCCESS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    LocationDrawerActivity.ErrorDialogFragment errorFragment =
                            ((MainActivity) getActivity()).createPlayServicesDialog(servicesConnected);
                    if (errorFragment != null)
                        errorFragment.show(getActivity().getFragmentManager(), "PLAY_SERVICES_ERROR");
                }
            });
            setEmptyText(getString(R.string.babyNoAPK));
            return null;
        }
        ((MainActivity) getActivity()).waitForConnection();
        Location ll = ((MainActivity) getActivity()).getLastKnownLocation();
        setLocation(ll);

        CyleVelClient client = App.get(getActivity()).getClient();
        List data = new ArrayList();

        // Header, both spinners and the favorites header are built only on the first page.
        if (!fromPaginate) {
            data.add(new CardHeader(getActivity(), R.string.textCategories,
                    0, true));
            List cache = getCache(getActivity());
            // An empty cache is filled from the client, each category is stored in the provider,
            // and the fetched list is used directly for this pass.
            if (cache.size() == 0) {
                cache = client.getCategories();
                for (Object aCache : cache) {
                    Category category = (Category) aCache;
                    CategoryProvider.add(getActivity(), category);
                }
            }
            int topLevel = getLastSelectedTopLevel(getActivity());
            // A choice past a category list that has since shrunk falls back to none.
            if (topLevel > cache.size()) {
                topLevel = 0;
                // Both levels reset, because a sub index only has meaning within its top-level
                // category.
                setLastSelectedTopLevel(getActivity(), 0);
                setLastSelectedSubLevel(getActivity(), 0);
            }
            ListSpinner categorySpinner = new ListSpinner(1, false);
            categorySpinner.setCategoryItems(getActivity(), cache);
            data.add(categorySpinner);
            ListSpinner subCategorySpinner = new ListSpinner(2, false);
            // With a top-level choice, the sub spinner lists that category's subcategories (cache
            // entry topLevel - 1); otherwise it receives null.
            if (topLevel > 0) {
                subCategorySpinner.setCategoryItems(getActivity(), ((Category) cache.get(topLevel - 1)).getSubCategories());
            } else {
                subCategorySpinner.setCategoryItems(getActivity(), null);
            }
            data.add(subCategorySpinner);
            // The last flag is true only on API levels below KITKAT_WATCH.
            data.add(new CardHeader(getActivity(), R.string.header_favorites, 0,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH));
            // On the first page without a location, the headers and spinners are followed by a
            // notice, and no favorites are requested.
            if (ll == null) {
                data.add(new CardCenteredHeader(getActivity(), R.string.favorites_nolocation));
                return data;
            }
        }

        // Reached only when paginating, since the first page returns above. A LoadMoreCard with
        // the find action is offered instead.
        if (ll == null) {
            data.add(new LoadMoreCard(getActivity(), R.string.action_find));
            return data;
        }

        // Both filters use EQUAL_TO; either value is null when no choice is stored or the stored
        // index is out of range.
        Scope scope = new Scope();
        scope.add(new Filter("category", Filter.Type.EQUAL_TO, getCategoryChoice(getActivity())));
        scope.add(new Filter("subcategory", Filter.Type.EQUAL_TO, getSubCategoryChoice(getActivity())));

        // No page number is passed and no LoadMoreCard follows, so one call yields the whole list.
        List favorites = client.getFavoritedBusinesses(ll, scope);

        if (favorites == null || favorites.size() == 0) {
            if (!fromPaginate)
                data.add(new CardCenteredHeader(getActivity(), R.string.noFeedsText));
            return data;
        }

        FavoriteBusinessSort.sort(getActivity(), favorites, ll);

        for (Object fav : favorites) {
            Business favorite = (Business) fav;
            List locs = favorite.getLocations();
            // Only businesses with at least one location get a distance, taken to the location
            // nearest the device.
            if (locs != null && locs.size() > 0) {
                com.cylevel.android.api.data.Location nearest = favorite.getNearestLocation(ll).getLocation();
                float dist = Utils.getDistanceBetweenInMiles(ll, nearest);
                favorite.setDistance(dist);
            }
            // setFavorited returns the business itself, so the flagged object is what goes into
            // the list.
            data.add(favorite.setFavorited(FavoritedBusinessProvider.contains(getActivity(), favorite.getId())));
        }

        return data;
    }
}
