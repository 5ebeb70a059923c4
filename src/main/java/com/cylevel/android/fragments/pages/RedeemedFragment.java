/*
 * Shows the user's redeemed coupons as a pull-to-refresh card list, headed by a redeemed-cash card
 * and a sort header. RedeemedProvider serves as a local cache. When it is empty and the device is
 * online, coupons are fetched from the client, inserted, then read back through a query limited to
 * the chosen time window. The window index lives in default shared preferences, and the sort
 * dialog writes it and re-runs the refresh. A manual pull-to-refresh clears the provider first, so
 * the next load goes back to the server.
 */
package com.cylevel.android.fragments.pages;

import android.content.ContentResolver;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.adapters.BareCouponAdapter;
import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.api.user.UserStats;
import com.cylevel.android.fragments.parent.PtrFragment;
import com.cylevel.android.misc.CardCenteredHeader;
import com.cylevel.android.misc.CardCompressed;
import com.cylevel.android.misc.CardHeader;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.silklegacy.utilities.TimeUtils;
import com.cylevel.android.ui.MainActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class RedeemedFragment extends PtrFragment {

    /**
     * Preference key holding the selected index into R.array.redeemed_sort_array.
     */
    private static final String REDEEMED_SORT = "redeemed_sort";

    private void log(String message) {
        Log.d("RedeemedFragment", message);
    }

    /**
     * Returns null in three cases: nothing is cached and cacheOnly is set, a server load cached
     * nothing, or the cache query matches no rows. Otherwise it returns the rows converted to
     * Coupon, dropping rows that fail conversion. After a server load it calls itself with
     * cacheOnly true, so the result is the filtered, date-ordered cache view rather than the raw
     * server response.
     */
    private List getRedeemedCoupons(boolean cacheOnly) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException {
        List<Coupon> coupons = null;
        log("Getting redeemed coupons...");
        ContentResolver resolver = getActivity().getContentResolver();
        if (RedeemedProvider.isEmpty(getActivity())) {
            if (cacheOnly) {
                log("No coupons were loaded.");
            } else {
                log("Loading redeemed coupons from the server...");
                coupons = App.get(getActivity()).getClient().getRedeemedCoupons();
                log("Caching " + coupons.size() + " coupons...");
                for (Coupon coupon : coupons) {
                    log("Redeemed date: " + coupon.getRedeemedDate().getTimeInMillis());
                    log("Redeemed date: " + TimeUtils.toStringLong(coupon.getRedeemedDate()));
                    resolver.insert(RedeemedProvider.REDEEMED_URI, coupon.getContentValues());
                }
                return getRedeemedCoupons(true);
            }
        } else {
            // The selection from getSortSqlWhere carries no arguments, and the newest redemptions
            // come first.
            Cursor cursor = resolver.query(RedeemedProvider.REDEEMED_URI, null, getSortSqlWhere(), null, "redeemed_date DESC");
            assert cursor != null;
            if (cursor.getCount() > 0) {
                log("Loading redeemed coupons from local cache...");
                coupons = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Coupon coupon = CommonCursorAdapter.performConvert(cursor, Coupon.class);
                    if (coupon != null)
                        coupons.add(coupon);
                }
                log("Loaded " + coupons.size() + " coupons from the cache.");
            }
            cursor.close();
        }
        return coupons;
    }

    private int getSortMode() {
        String[] sorts = getActivity().getResources().getStringArray(R.array.redeemed_sort_array);
        // With no stored value the default is the last entry of the array.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(REDEEMED_SORT, sorts.length - 1);
    }

    private String getSortName() {
        String[] sorts = getActivity().getResources().getStringArray(R.array.redeemed_sort_array);
        return sorts[getSortMode()];
    }

    /**
     * Builds a raw WHERE clause on redeemed_date in epoch milliseconds. Index 3 and any index
     * without a case look back six months, 2 one month and 1 one week, all left open toward the
     * present. Index 0 gives a closed range around today.
     */
    private String getSortSqlWhere() {
        int mode = getSortMode();
        Calendar from = Calendar.getInstance();
        switch (mode) {
            default:
            case 3:
                from.add(Calendar.MONTH, -6);
                break;
            case 2:
                from.add(Calendar.MONTH, -1);
                break;
            case 1:
                from.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            // Example: at 14:30 on the 10th, from is 23:59:59 on the 9th and to is 00:00:01 on the
            // 11th. Both keep the current milliseconds, since only hour, minute and second are
            // set. The strict comparisons then cover all of the 10th plus a moment on either side.
            case 0:
                // From the last second of yesterday
                from.add(Calendar.DATE, -1);
                from.set(Calendar.HOUR_OF_DAY, 23);
                from.set(Calendar.MINUTE, 59);
                from.set(Calendar.SECOND, 59);

                // To the start of tomorrow
                Calendar to = Calendar.getInstance();
                to.add(Calendar.DATE, 1);
                to.set(Calendar.HOUR_OF_DAY, 0);
                to.set(Calendar.MINUTE, 0);
                to.set(Calendar.SECOND, 1);

                return "redeemed_date > " + from.getTimeInMillis() + " AND redeemed_date < " + to.getTimeInMillis();
        }
        return "redeemed_date > " + from.getTimeInMillis();
    }

    @Override
    public int getEmptyText() {
        return R.string.empty_user_redeemed;
    }

    /**
     * Preselects the current index. A pick is stored with a synchronous commit before
     * performRefresh, so the refresh reads the new window. The cache is not cleared, so the new
     * filter applies to rows already cached.
     */
    final void showSortModeDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.action_sort)
                .items(R.array.redeemed_sort_array)
                .itemsCallbackSingleChoice(getSortMode(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .edit().putInt(REDEEMED_SORT, which).commit();
                        performRefresh(true);
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .show();
    }

	@Override
	protected BareCouponAdapter initializeAdapter() {
		return new BareCouponAdapter(getActivity(), this);
	}

	@Override
	protected List refresh(boolean paginating) throws SilkHttpResponse.InvalidJSONException, ParseException, JSONException {
		List items = new ArrayList<>();
        boolean hasNetwork = Silk.isOnline(getActivity());
        CyleVelClient client = App.get(getActivity()).getClient();
        if (hasNetwork) {
            UserStats stats = client.getUserStats();
            // The cash figure needs the network, so offline the card shows the retrieving text
            // instead.
            items.add(new CardCompressed(getActivity(), R.string.profile_cc, stats.getRedeemedCoupCash()));
        } else {
            items.add(new CardCompressed(
                    getActivity(), R.string.profile_cc, getString(R.string.retrieving_text)));
        }
		List<Coupon> coupons = getRedeemedCoupons(!hasNetwork);
        if (!hasNetwork && RedeemedProvider.isEmpty(getActivity())) {
            items.add(new CardHeader(getSortName())
                    .setActionListener(new CardHeader.ActionListener() {
                        @Override
                        public void onHeaderActionClick(CardHeader header) {
                            showSortModeDialog();
                        }
                    }));
            items.add(new CardCenteredHeader(getActivity(), R.string.network_error_text));
		} else if (coupons == null || coupons.size() > 0) {
            items.add(new CardHeader(
                    getActivity(), getSortName(), R.string.action_sort, true)
                    .setActionListener(new CardHeader.ActionListener() {
                        @Override
                        public void onHeaderActionClick(CardHeader header) {
                            showSortModeDialog();
                        }
                    }));
			if (coupons == null || coupons.size() == 0)
				items.add(new CardCenteredHeader(getActivity(), R.string.empty_brackets));
			else
				items.addAll(coupons);
		} else {
            // Reached only with a non-null empty list, which happens when every cached row fails
            // conversion.
            items.add(new CardCenteredHeader(getActivity(), R.string.board_none_redeemed));
		}
		return items;
	}

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Highlights drawer entry 7 and sets the title, skipped when detached.
            activity.selectNavDrawer(7);
            activity.setTitle(R.string.nav_redeemed);
        }
    }

    @Override
    protected void onInitialRefresh() {
        // Passes whether the adapter holds no items yet, whereas the sort dialog always passes
        // true.
        performRefresh(getAdapter().getItemCount() == 0);
    }

    @Override
    public void onRefresh() {
        // Clearing the cache before the parent refresh makes getRedeemedCoupons find an empty
        // provider and refetch from the server when online.
        RedeemedProvider.clear(getActivity());
        super.onRefresh();
    }
}
