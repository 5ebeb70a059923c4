/*
 * Lists nearby business locations page by page, filtered by a category chosen from a quick-filter
 * spinner at the top of the first page. The adapter keeps the chosen filter as a section and an
 * index. Section 0 indexes a fixed set of quick filters that refresh maps to hardcoded category
 * names, and section 1 indexes the category names cached in CategoryProvider. Picking the
 * spinner's other entry opens a dialog of those cached names, stores the picked index under
 * section 1 and refreshes; picking any other entry refreshes directly. refresh then checks
 * connectivity and Play services, waits for the activity's connection and fetches the filtered
 * page for the last known location.
 */
package com.cylevel.android.fragments.pages;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;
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
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NearbyFragment extends PtrPaginatableFragment {

    /**
     * Reads every row of the category provider, converts each row to a Category and returns the
     * names in cursor order. Rows that fail to convert are skipped, which shifts the indices of
     * later names. Both the dialog and refresh call this, so a stored index maps to the same name
     * only while the cached rows stay the same.
     */
    private static List getCategories(Context context) {
        Cursor cursor = context.getContentResolver().query(CategoryProvider.CATEGORIES_URI, null, null, null, null);
        List categoryList = new ArrayList();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Category c = CommonCursorAdapter.performConvert(cursor, Category.class);
                if (c != null)
                    categoryList.add(c.getName());
            }
        }
        cursor.close();
        return categoryList;
    }

    final void showOtherCategories() {
        getAdapter().notifyDataSetChanged();
        List categories = getCategories(getActivity());
        // The dialog lists items in the same order as this list, so the which index it reports can
        // later index getCategories directly.
        final String[] categoryStr = (String[]) categories.toArray(new String[categories.size()]);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.other_categories)
                .items(categoryStr)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        ((QuickFilterBusinessAdapter) getAdapter()).setLastSelectedFilter(getActivity(), 1 /* OTHER */, which);
                        performRefresh(false);
                    }
                })
                .positiveText(android.R.string.ok)
                .show();
    }

    @Override
    public int getEmptyText() {
        return R.string.no_nearby_coupons;
    }

    @Override
    protected QuickFilterBusinessAdapter initializeAdapter() {
        return new QuickFilterBusinessAdapter(getActivity(), this, this, new QuickFilterBusinessAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int index) {
                int count = getResources().getStringArray(R.array.quickFilterItems).length;
                // With 5 quick-filter entries, the other entry is index 4 while a quick filter is
                // active, and index 5 while an other category is in use, because section 1 adds
                // one to the count before the subtraction.
                int otherIdx = (((QuickFilterBusinessAdapter) getAdapter()).getLastSelectedFilterSection(getActivity()) == 1 ? count + 1 : count) - 1;
                // Choosing the other entry only opens the dialog; the refresh happens once a
                // category is picked there.
                if (index == otherIdx) {
                    showOtherCategories();
                } else {
                    performRefresh(false);
                }
            }
        }, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity act = (MainActivity) getActivity();
        if (act != null)
            act.selectNavDrawer(1);
        if (getAdapter().getItemCount() > 0)
            Utils.markIsFavorited(getActivity(), getAdapter().getItems());
    }

    @Override
    protected List refresh(boolean paginating) throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException {
        // A missing activity yields an empty list, while the offline and Play services failures
        // set an empty text and return null.
        if (getActivity() == null) {
            return new ArrayList();
        } else if (!Silk.isOnline(getActivity())) {
            setEmptyText(getString(R.string.no_internet_connection));
            return null;
        }
        final int playServicesStatus = ((MainActivity) getActivity()).isServicesConnected();
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // The error dialog is posted to the UI thread and skipped if the activity is gone by
            // the time it runs.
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

        // The spinner is added only on the first page, so paginated loads return results without a
        // second filter row.
        if (!paginating) {
            ListSpinner spinner = new ListSpinner(1, true);
            spinner.loadQuickFilterItems(getActivity());
            entries.add(spinner);
        }

        // With no location the spinner stays, and a centered header reports the problem instead of
        // a change to the empty text.
        if (location == null) {
            // TODO: Load nearest location without getting current location?
            entries.add(new CardCenteredHeader(getActivity(), R.string.no_location));
        } else {
            setEmptyText(getString(R.string.nothing_nearby));

            String currentCategory = null;
            String currentSubCategory = null;

            // Section 0 means a fixed quick filter; any other section means an index picked from
            // the other-categories dialog.
            if (((QuickFilterBusinessAdapter) getAdapter()).getLastSelectedFilterSection(getActivity()) == 0) {
                switch (((QuickFilterBusinessAdapter) getAdapter()).getLastSelectedFilter(getActivity())) {
                    // default falls through to case 0, so any index outside 1 to 4 fetches every
                    // category.
                    default:
                    case 0:
                        currentCategory = null;
                        currentSubCategory = null;
                        break;
                    case 1:
                        currentCategory = "Food & Dining";
                        currentSubCategory = null;
                        break;
                    case 2:
                        currentCategory = "Retail & Fashion";
                        currentSubCategory = null;
                        break;
                    case 3:
                        currentCategory = "Health & Beauty";
                        // Index 3 is the only quick filter that also narrows by subcategory.
                        currentSubCategory = "Hair Salons";
                        break;
                    case 4:
                        currentCategory = "Automotive";
                        currentSubCategory = null;
                        break;
                }
            } else {
                // The category list is read again at refresh time, so the stored index is matched
                // against the current cache.
                List categories = getCategories(getActivity());
                // The filter value here is the index picked in the other-categories dialog. An index
                // past a cache that has since emptied or shrunk falls back to All.
                if (((QuickFilterBusinessAdapter) getAdapter()).getLastSelectedFilter(getActivity()) < categories.size())
                    currentCategory = (String) categories.get(((QuickFilterBusinessAdapter) getAdapter()).getLastSelectedFilter(getActivity()));
                else
                    ((QuickFilterBusinessAdapter) getAdapter()).setLastSelectedFilter(getActivity(), 0, 0);
                currentSubCategory = null;
            }

            // Category and subcategory stay null when no filter applies.
            Result result = client.getLocationBusinesses(location, getPage(), currentCategory, currentSubCategory, false);
            if (result == null || result.size() == 0) {
                // On the first page an empty result becomes a centered header below the spinner;
                // on later pages the returned list is empty.
                if (!paginating) entries.add(new CardCenteredHeader(getActivity(), R.string.nothing_nearby));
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
            // Example: on page 1 of 2 a LoadMoreCard follows the results; on page 2 of 2 only a
            // log line is written.
            if (getPage() < result.getPages())
                entries.add(new LoadMoreCard(getActivity()));
            else
                Log.v("NearbyFragment", "Can't paginate anymore, current page (" + getPage() + ") is last page (" + result.getPages() + ")");
        }

        return entries;
    }
}
