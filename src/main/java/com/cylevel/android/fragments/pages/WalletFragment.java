/*
 * Shows the wallet's coupons through a cursor loader on StarredCouponProvider.WALLET_URI, ordered
 * by the sort mode kept by WalletSort. A refresh fetches the active coupons once the app is ready,
 * Play services are connected and the device is online, after giving the adapter the last known
 * location. Loaded items are sorted by distance in memory when that mode is chosen, and all are
 * flagged as in the wallet. The options menu switches the sort mode, and a coupon's item button
 * removes it through StarCouponTask.
 */
package com.cylevel.android.fragments.pages;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.adapters.CouponCursorAdapter;
import com.cylevel.android.adapters.base.CommonAdapter;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.fragments.parent.PtrCursorFragment;
import com.cylevel.android.providers.StarredCouponProvider;
import com.cylevel.android.silklegacy.Silk;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.sort.WalletSort;
import com.cylevel.android.tasks.StarCouponTask;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.base.LocationDrawerActivity;
import com.google.android.gms.common.ConnectionResult;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class WalletFragment extends PtrCursorFragment implements ItemButtonCallback {
    /**
     * Every element must be a Coupon. Each is replaced in place by what setInWallet(true) returns,
     * and the same list is handed back.
     */
    private List markInWallet(List coupons) {
        for (int i = 0; i < coupons.size(); i++)
            ((List<Coupon>) coupons).set(i, ((Coupon) coupons.get(i)).setInWallet(true));
        return coupons;
    }

    /**
     * The listener's parameter shadows the argument, so the coupon removed from the adapter is the
     * one the task reports on completion. setListShown(true) then shows the list again.
     */
    private void removeCoupon(Coupon coupon) {
        new StarCouponTask(getActivity(), true, new StarCouponTask.OnCompleteListener() {
            @Override
            public void onComplete(Coupon coupon) {
                ((CommonAdapter) getAdapter()).remove(coupon);
                setListShown(true);
            }
        }).execute(coupon);
    }

    /**
     * Stores the mode and rebuilds the options menu so the checked item follows it, then reloads.
     */
    private void setSQLSort(int mode) {
        WalletSort.setSortOrderMode(getActivity(), mode);
        getActivity().invalidateOptionsMenu();
        performRefresh(true);
    }

    @Override
    protected String getLoaderSort() {
        return WalletSort.getSortModeValue(getActivity());
    }

    @Override
    protected String getLoaderSelection() {
        return null;
    }

    @Override
    protected String[] getLoaderProjection() {
        return null;
    }

    @Override
    protected Uri getLoaderUri() {
        return StarredCouponProvider.WALLET_URI;
    }

    @Override
    public int getEmptyText() {
        // Returns 0 rather than a string resource; the empty view's text is built as a clickable
        // span in onViewCreated.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void onButtonClick(int index, Coupon object) {
        removeCoupon(object);
    }

    @Override
    protected CouponCursorAdapter initializeAdapter() {
        return new CouponCursorAdapter(getActivity(), this, this, false);
    }

    @Override
    protected List refresh() throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException {
        if (getActivity() == null) return null;
        if (!App.isReady(getActivity()))
            return null;
        final int status = ((MainActivity) getActivity()).isServicesConnected();
        if (status != ConnectionResult.SUCCESS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    LocationDrawerActivity.ErrorDialogFragment errorDialog = ((MainActivity) getActivity()).createPlayServicesDialog(status);
                    if (errorDialog != null)
                        errorDialog.show(getActivity().getFragmentManager(), "PLAY_SERVICES_ERROR");
                    setEmptyText(getString(R.string.play_error));
                }
            });
            return null;
        }
        if (!Silk.isOnline(getActivity())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setEmptyText(getString(R.string.network_error_text));
                }
            });
            return null;
        }
        ((MainActivity) getActivity()).waitForConnection();
        CyleVelClient client = App.get(getActivity()).getClient();
        Location location = ((MainActivity) getActivity()).getLastKnownLocation();
        ((CouponCursorAdapter) getAdapter()).setLocation(getActivity(), location);
        return client.getActiveCoupons();
    }

    @Override
    public void onButtonClick(int index, CommonItem object) {
        onButtonClick(index, (Coupon) object);
    }

    @Override
    protected void onPostLoad(List items) {
        // The distance sort depends on the current location, so it is applied here in memory.
        if (WalletSort.getSortOrderMode(getActivity()) == WalletSort.MODE_DISTANCE) {
            Location location = ((MainActivity) getActivity()).getLastKnownLocation();
            Collections.sort(items, new WalletSort.DistanceSorter(location));
        }
        super.onPostLoad(markInWallet(items));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wallet, menu);
        if (getActivity() != null) {
            boolean isNavOpen = ((MainActivity) getActivity()).isDrawerOpen();
            // The share action is hidden while the navigation drawer is open.
            menu.findItem(R.id.action_share).setVisible(!isNavOpen);
            // Matches onOptionsItemSelected: MODE_CATEGORY checks sort_savings and MODE_RETAILER
            // checks sort_expiration.
            switch (WalletSort.getSortOrderMode(getActivity())) {
                case WalletSort.MODE_CATEGORY:
                    menu.findItem(R.id.sort_savings).setChecked(true);
                    break;
                case WalletSort.MODE_RETAILER:
                    menu.findItem(R.id.sort_expiration).setChecked(true);
                    break;
                // Any other mode shows distance as checked.
                default:
                    menu.findItem(R.id.sort_distance).setChecked(true);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlisted items change nothing here, and every item, handled or not, still goes to the
        // parent, whose result is returned.
        switch (item.getItemId()) {
            default:
                break;
            case R.id.sort_distance:
                setSQLSort(WalletSort.MODE_DISTANCE);
                break;
            case R.id.sort_savings:
                setSQLSort(WalletSort.MODE_CATEGORY);
                break;
            case R.id.sort_expiration:
                setSQLSort(WalletSort.MODE_RETAILER);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Highlights drawer entry 4 when attached.
            activity.selectNavDrawer(4);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        RecyclerView recycler = getRecyclerView();
        // Lets items scroll through the enlarged top padding instead of being clipped at it.
        recycler.setClipToPadding(false);
        recycler.setPadding(recycler.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.space_xlarge),
                recycler.getPaddingRight(), recycler.getPaddingBottom());
        TextView emptyView = getEmptyView();
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyView.setTextColor(getResources().getColor(android.R.color.black));
        emptyView.setLineSpacing(0f, 1.4f);
        String txt = getString(R.string.tap_here_to_browse);
        Spannable span = new SpannableString(txt);
        // The clickable range runs from the first occurrence of tap_here inside tap_here_to_browse
        // to the end of the text. tap_here must occur there, since indexOf would give -1 and
        // setSpan rejects a negative start. Tapping switches the activity to page 3, and the link
        // is drawn in the accent color.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).switchPage(3);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.apptheme_accent));
            }
        }, txt.indexOf(getString(R.string.tap_here)), txt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        emptyView.setText(span);
    }

    @Override
    protected void onInitialRefresh() {
        // Passes whether the adapter holds no items yet, as the redeemed page does.
        performRefresh(getAdapter().getItemCount() == 0);
    }
}
