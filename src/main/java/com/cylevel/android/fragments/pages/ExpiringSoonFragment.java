/*
 * Loads business locations near the device's last known location, narrowed by a quick-filter
 * category and ordered by a stored sort mode, and pages them into a list of cards. The filter
 * lives in the adapter as a section plus an index. Section 0 holds built-in categories and section
 * 1 holds names from the category content provider. Picking the "other" entry opens a dialog of
 * those names, which stores a section 1 choice and refreshes. Sort menu picks store a mode in
 * ExpiringSoonSort, and onCreateOptionsMenu reads it back to check the matching item.
 */
package com.cylevel.android.fragments.pages;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.adapters.QuickFilterBusinessAdapter;
import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Category;
import com.cylevel.android.api.search.Result;
import com.cylevel.android.fragments.parent.PtrPaginatableFragment;
import com.cylevel.android.misc.CardCenteredHeader;
import com.cylevel.android.misc.ListSpinner;
import com.cylevel.android.misc.LoadMoreCard;
import com.cylevel.android.providers.CategoryProvider;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.sort.ExpiringSoonSort;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExpiringSoonFragment extends PtrPaginatableFragment {

    /**
     * Reads every category row and keeps only the name, skipping rows that don't convert to a
     * Category. The result follows cursor order, and a section 1 filter index means a position in
     * this list, both in the dialog and in refresh.
     */
    private static List getCategories(Context context) {
        Cursor cursor = context.getContentResolver().query(CategoryProvider.CATEGORIES_URI, null, null, null, null);
        List res = new ArrayList();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Category category = CommonCursorAdapter.performConvert(cursor, Category.class);
                if (category != null) {
                    res.add(category.getName());
                }
            }
        }
        cursor.close();
        return res;
    }

    @Override
    public int getEmptyText() {
        return R.string.empty_expiringsoon;
    }

    @Override
    protected QuickFilterBusinessAdapter initializeAdapter() {
        return new QuickFilterBusinessAdapter(getActivity(), this, this, new QuickFilterBusinessAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int position) {
                // Counts the built-in entries to find the "other" position, adding one while
                // section 1 is active. Example: with 5 entries, section 0 opens the dialog at
                // position 4, and section 1 opens it at position 5. Any other position just
                // reloads.
                int otherOffset = getResources().getStringArray(R.array.main_categories).length;
                if (((QuickFilterBusinessAdapter) getAdapter()).getLastSelectedFilterSection(getActivity()) == 1) {
                    otherOffset += 1;
                }
                if (position == otherOffset - 1) {
                    showOtherCategories();
                } else {
                    performRefresh(false);
                }
            }
        }, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_pagelist_expiringsoon, menu);
        if (getActivity() != null) {
            // Assumes the host is MainActivity; refresh is hidden while the drawer is open.
            boolean drawerOpen = ((MainActivity) getActivity()).isDrawerOpen();
            menu.findItem(R.id.action_refresh).setVisible(!drawerOpen);
            // MODE_EXPIRATION is also the fallback for any unknown stored value. The modes must
            // match the ones onOptionsItemSelected stores.
            switch (ExpiringSoonSort.getSortOrderMode(getActivity())) {
                case ExpiringSoonSort.MODE_DISTANCE:
                    menu.findItem(R.id.sortDistance).setChecked(true);
                    break;
                case ExpiringSoonSort.MODE_CATEGORY:
                    menu.findItem(R.id.action_sort_value).setChecked(true);
                    break;
                case ExpiringSoonSort.MODE_RETAILER:
                    menu.findItem(R.id.action_sort_time).setChecked(true);
                    break;
                default:
                case ExpiringSoonSort.MODE_EXPIRATION:
                    menu.findItem(R.id.action_sort_popularity).setChecked(true);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort item stores its mode before the parent handler runs. Items not listed here,
        // such as refresh, go straight to the parent.
        switch (item.getItemId()) {
            case R.id.action_sort_value:
                ExpiringSoonSort.setSortOrderMode(this, ExpiringSoonSort.MODE_CATEGORY);
                break;
            case R.id.action_sort_popularity:
                ExpiringSoonSort.setSortOrderMode(this, ExpiringSoonSort.MODE_EXPIRATION);
                break;
            case R.id.sortDistance:
                ExpiringSoonSort.setSortOrderMode(this, ExpiringSoonSort.MODE_DISTANCE);
                break;
            case R.id.action_sort_time:
                ExpiringSoonSort.setSortOrderMode(this, ExpiringSoonSort.MODE_RETAILER);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) ma.selectNavDrawer(2);
        // Re-reads the favorites provider for items already loaded, so their flags match it after
        // returning to this page.
        if (getAdapter().getItemCount() > 0)
            Utils.markIsFavorited(getActivity(), getAdapter().getItems());
    }

    /**
     * Redraws the list first, then offers the cached category names. Index i of the pick is stored
     * as section 1 filter i, which refresh resolves against the same getCategories order.
     */
    final void showOtherCategories() {
        getAdapter().notifyDataSetChanged();
        List cats = getCategories(getActivity());
        // A list of String fits a CharSequence array because String implements CharSequence.
        CharSequence[] categoryNames = (CharSequence[]) cats.toArray(new CharSequence[cats.size()]);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.other_categories)
                .items(categoryNames)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        ((QuickFilterBusinessAdapter) getAdapter()).setLastSelectedFilter(getActivity(), 1, i);
                        performRefresh(false);
                    }
                })
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Returns the cards for one page. It returns an empty list when detached, and null with an
     * empty-state message when offline or when Play Services is unavailable. Otherwise it returns
     * a header, optional results and a load-more card. The Play Services dialog is posted through
     * runOnUiThread, and the activity is checked again there because it may be gone by then.
     */
    @Override
    protected List refresh(boolean fromPaginate) throws SilkHttpResponse.InvalidJSONException, InterruptedException,
            ParseException, JSONException {

        Result result;
        QuickFilterBusinessAdapter adapter = (QuickFilterBusinessAdapter) getAdapter();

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

        if (!fromPaginate) {
            // Only the first page gets the filter spinner, so pagination appends result cards
            // without repeating it.
            ListSpinner feedSpinner = new ListSpinner(1, true);
            feedSpinner.loadQuickFilterItems(getActivity());
            data.add(feedSpinner);
        }

        // Without a location, no request is sent; the caller gets a notice card after any spinner.
        if (ll == null) {
            data.add(new CardCenteredHeader(getActivity(), R.string.canNotGetLocation));
            return data;
        }

        setEmptyText(getString(R.string.noFeedsText));
        String name = null;
        String subCategory = null;
        // Maps a section 0 index to a fixed name; index 0 or an unknown value leaves both name and
        // subcategory null. Example: index 3 sends "Health & Beauty" with subcategory "Hair
        // Salons".
        if (adapter.getLastSelectedFilterSection(getActivity()) == 0) {
            // Built-in category
            switch (adapter.getLastSelectedFilter(getActivity())) {
                case 1:
                    name = "Food & Dining";
                    break;
                case 2:
                    name = "Retail & Fashion";
                    break;
                case 3:
                    name = "Health & Beauty";
                    subCategory = "Hair Salons";
                    break;
                case 4:
                    name = "Automotive";
                    break;
                case 0:
                default:
                    break;
            }
        } else if (adapter.getLastSelectedFilterSection(getActivity()) == 1) {
            List categories = getCategories(getActivity());
            // An index past a cache that has since emptied or shrunk falls back to All.
            if (adapter.getLastSelectedFilter(getActivity()) < categories.size())
                name = (String) categories.get(adapter.getLastSelectedFilter(getActivity()));
            else
                adapter.setLastSelectedFilter(getActivity(), 0, 0);
        }
        // getPage selects which page of results to request for this location and filter.
        result = client.getExpiringSoonLocations(ll, getPage(), name, subCategory);

        // An empty first page shows the spinner and a "no feeds" card. An empty later page appends
        // nothing.
        if (result == null || result.size() == 0) {
            if (!fromPaginate)
                data.add(new CardCenteredHeader(getActivity(), R.string.noFeedsText));
            return data;
        }

        // The return value isn't used, so the order comes from the sort acting on the array that
        // the loop and addAll below read again.
        ExpiringSoonSort.sort(getActivity(), result.getArray(), ll);

        // Each location gets its distance in miles from the device and its favorited flag from the
        // provider. The setters chain, so setDistance returns the same object.
        for (BusinessLocation loc : (List<BusinessLocation>) result.getArray())
            loc.setDistance(Utils.getDistanceBetweenInMiles(ll, loc.getLocation()))
                    .setFavorited(FavoritedBusinessProvider.contains(getActivity(), loc.getBusinessId()));

        data.addAll(result.getArray());

        // The load-more card appears only while pages remain. Example: page 2 of 3 adds it, while
        // page 3 of 3 only logs.
        if (getPage() < result.getPages())
            data.add(new LoadMoreCard(getActivity()));
        else
            Log.v("ExpiringSoonFragment", "Can't paginate anymore, current page (" +
                    getPage() + ") is last page (" + result.getPages() + ")");

        return data;
    }
}
