/*
 * Adds page tracking, a trailing load-more card and favourite buttons to the list feed. page
 * starts at 1. performPaginate advances it, drops the adapter's last item and records where new
 * rows begin, and onPostLoad scrolls there after a paginated load. onError rolls the page back
 * and, past page 1, puts a retry card at the end. A load that is not paginating resets the page
 * and the scroll index in onPreLoad. Favourite buttons need a location from setLocation and run
 * FavoriteBusinessTask, whose completion removes the business row or updates the location row.
 */
package com.cylevel.android.fragments.parent;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.cylevel.android.R;
import com.cylevel.android.adapters.CategoryBusinessAdapter;
import com.cylevel.android.adapters.base.CommonAdapter;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.misc.LoadMoreCard;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;
import com.cylevel.android.tasks.FavoriteBusinessTask;
import com.cylevel.android.ui.viewers.LocationViewerActivity;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

public abstract class PtrPaginatableFragment extends PtrFragment implements ItemButtonCallback {

    /**
     * Stays null until setLocation is called. onButtonClick shows unknown_location and does
     * nothing without it.
     */
    private Location location;
    /**
     * One-based page counter. decrementPage never takes it below 1.
     */
    private int page = 1;
    /**
     * The adapter position of the first row a pagination adds. onPostLoad scrolls to it.
     */
    private int paginateIndex;

    protected final void decrementPage() {
        if (page != 1) page--;
    }

    @Override
    public int getEmptyText() {
        return R.string.empty_businesses;
    }

    protected final int getPage() {
        return page;
    }

    @Override
    protected CommonAdapter initializeAdapter() {
        // This fragment is passed twice, once for each callback interface it implements.
        return new CategoryBusinessAdapter(getActivity(), this, this);
    }

    @Override
    public void onButtonClick(int position, final CommonItem item) {
        if (location == null) {
            Toast.makeText(getActivity(), R.string.unknown_location, Toast.LENGTH_LONG).show();
            return;
        }

        if (item instanceof Business) {
            final Business business = (Business) item;
            // The current favourite state comes from FavoritedBusinessProvider by business id and
            // is handed to the task with the location.
            boolean favorite = FavoritedBusinessProvider.contains(getActivity(), business.getId());

            new FavoriteBusinessTask(getActivity(), business, favorite, location, new FavoriteBusinessTask.OnCompleteListener() {
                @Override
                public void onComplete(boolean favorited) {
                    // The business row is removed once the task completes, whatever favorited
                    // reports.
                    getAdapter().remove(business);
                }
            }).execute(item);
        } else if (item instanceof BusinessLocation) {
            final BusinessLocation businessLocation = (BusinessLocation) item;
            // Locations are looked up by their business id, so every location of one business
            // reads the same favourite entry.
            boolean favorite = FavoritedBusinessProvider.contains(getActivity(), businessLocation.getBusinessId());

            new FavoriteBusinessTask(getActivity(), businessLocation, favorite, location, new FavoriteBusinessTask.OnCompleteListener() {
                @Override
                public void onComplete(boolean favorited) {
                    // The location row is updated in place with the favorited flag the task
                    // reports.
                    getAdapter().update(businessLocation.setFavorited(favorited));
                }
            }).execute(item);
        }
    }

    @Override
    public void onClick(int position, CommonViewHolder holder, CommonItem item) {
        final Activity ctx = getActivity();
        if (ctx != null) {
            // The load-more card is checked first, so tapping it paginates instead of navigating.
            if (item instanceof LoadMoreCard) {
                performPaginate();
            } else if (item instanceof BusinessLocation) {

                String transitionName = ViewCompat.getTransitionName(holder.icon);
                final BitmapInfo ionIcon = Ion.with(holder.icon).getBitmapInfo();


                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, holder.icon, transitionName);

                // Locations open the location viewer by location id, with the Ion key when the
                // icon has one. All other items go to PtrFragment's handling.
                Intent intent = new Intent(ctx, LocationViewerActivity.class);
                if (ionIcon != null) {
                    intent.putExtra("bitmapInfo", ionIcon.key);
                }


                ActivityCompat.startActivity(ctx, intent.putExtra("location_id", ((BusinessLocation) item).getLocationId()), options.toBundle());
            } else {
                super.onClick(position, holder, item);
            }
        }
    }

    @Override
    protected void onError(Exception e) {
        // Base reporting runs first, then paging is rolled back.
        super.onError(e);

        if (getAdapter().getItemCount() > 0) {
            // This applies only on a later page with rows present. For example, on page 3 the last
            // item is replaced by a retry_loading card, which paginates again when tapped. A
            // failure on page 1 leaves the list unchanged.
            if (page > 1) {
                getAdapter().remove(getAdapter().getItemCount() - 1);
                getAdapter().add(new LoadMoreCard(getActivity(), R.string.retry_loading));
            }
        }
        // The counter moves back so a retry asks for the same page. A failure on page 3 returns
        // page to 2, and the next performPaginate asks for 3 again.
        decrementPage();
    }

    @Override
    protected final void onPostLoad(List result, boolean paginate) {
        super.onPostLoad(result, paginate);

        if (paginate) {
            // Scrolls to the first new row, at the index recorded in performPaginate.
            getRecyclerView().smoothScrollToPosition(paginateIndex);
        }
    }

    @Override
    protected void onPreLoad(boolean paginating) {
        super.onPreLoad(paginating);

        // A fresh load restarts paging at page 1 with the scroll target at the top.
        if (!paginating) {
            page = 1;
            paginateIndex = 0;
        }
    }

    @Override
    protected final void performPaginate() {
        // The page goes up before super.performPaginate, so any read of getPage during the load
        // sees the next page.
        this.page++;

        // The last item is dropped before counting. For example, 21 items become 20 and
        // paginateIndex is 20, the position onPostLoad later scrolls to.
        getAdapter().remove(getAdapter().getItemCount() - 1);
        paginateIndex = getAdapter().getItemCount();

        super.performPaginate();
    }

    @Override
    protected List refresh(boolean paginating) throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException {
        return null;
    }

    /**
     * Favourite buttons stay disabled with a toast until this has been called with a location.
     */
    protected void setLocation(Location location) {
        this.location = location;
    }

}
