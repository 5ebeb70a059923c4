package com.cylevel.android.ui.base;

import com.cylevel.android.App;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.Category;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.providers.CategoryProvider;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.providers.StarredCouponProvider;

import java.util.List;

/**
 * Mirrors the signed-in user's server state (favourite businesses, wallet, categories) into the
 * local providers, which every heart, star and category list reads.
 */
public abstract class BaseSyncActivity extends LocationDrawerActivity {

    /**
     * Runs on the UI thread once a sync has ended, whether it worked or not.
     */
    protected abstract void onSyncDone();

    /**
     * Downloads everything first and only then replaces the stored rows, so a failed request leaves
     * the mirrors as they were.
     */
    protected void performSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CyleVelClient client = App.get(BaseSyncActivity.this).getClient();
                try {
                    // The favourites request sends the location when one is known.
                    waitForConnection();
                    List favorites = client.getFavoritedBusinesses(getLastKnownLocation(), null);
                    List wallet = client.getActiveCoupons();
                    List categories = client.getCategories();

                    FavoritedBusinessProvider.clear(BaseSyncActivity.this);
                    for (Object business : favorites)
                        FavoritedBusinessProvider.add(BaseSyncActivity.this, (Business) business);
                    StarredCouponProvider.clear(BaseSyncActivity.this);
                    for (Object coupon : wallet)
                        StarredCouponProvider.add(BaseSyncActivity.this, ((Coupon) coupon).setInWallet(true));
                    CategoryProvider.clear(BaseSyncActivity.this);
                    for (Object category : categories)
                        CategoryProvider.add(BaseSyncActivity.this, (Category) category);
                } catch (Exception e) {
                    // The first page reports a signed-out or offline state itself.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finished activity (e.g. sent on to the welcome screen) can no longer
                        // show a page.
                        if (!isFinishing()) onSyncDone();
                    }
                });
            }
        }).start();
    }
}
