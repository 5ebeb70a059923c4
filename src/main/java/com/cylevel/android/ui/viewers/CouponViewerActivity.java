/*
 * Loads one coupon by id, decides from the device's last known location whether it may be
 * redeemed, and sends the redemption to the server. onResume fetches the coupon on a worker thread
 * when none is held, then on the UI thread runs setupRedeem and updateViews; every location update
 * reruns setupRedeem. Redeeming takes two taps: the first reveals the offer code, the second calls
 * performRedeem, which posts the id and mLocation on a worker thread and, on success, records the
 * coupon as redeemed and runs StarCouponTask on it. mCoupon, mLocation and redeemPressed are
 * shared by worker threads and UI callbacks.
 */
package com.cylevel.android.ui.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationListener;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.api.client.LoggedOffException;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.api.data.Coupon;
import com.cylevel.android.api.data.Location;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.providers.StarredCouponProvider;
import com.cylevel.android.silklegacy.utilities.TimeUtils;
import com.cylevel.android.tasks.StarCouponTask;

import java.util.Calendar;

public class CouponViewerActivity extends BaseViewerActivity {

    // Half a mile, in meters
    private static final float REDEEM_RANGE = 804.672F;

    /**
     * Null until the fetch in onResume finishes; later replaced by the stored redeemed copy in
     * updateViews and by the coupon StarCouponTask returns in onFavoriteTapped.
     */
    Coupon mCoupon;

    /**
     * True once the first tap has shown the offer code, so the next tap redeems; reset to false
     * when redemption fails.
     */
    boolean redeemPressed;
    /**
     * Sent with the redemption; set to the nearest valid location when redeeming is enabled, so it
     * stays null for online-only coupons or when no nearest location is found.
     */
    Location mLocation;

    /**
     * Runs on the UI thread after a successful redemption; once the coupon is stored in
     * RedeemedProvider, setupRedeem disables redeeming and updateViews shows the redeemed date.
     */
    final void addToHistory() {
        RedeemedProvider.add(this, mCoupon);
        removeCoupon(mCoupon);
    }

    private void log(String msg) {
        Log.d("CouponViewer", msg);
    }

    /**
     * The date is set before the request so the copy stored by addToHistory carries it, and the
     * button is disabled at once so repeated taps cannot start a second request.
     */
    final void performRedeem() {
        final Button button = (Button) findViewById(R.id.take_the_deal);
        mCoupon.setRedeemedDate(Calendar.getInstance());
        button.setEnabled(false);
        button.setText(R.string.coupon_redeeming);
        Thread redeemingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CyleVelClient client = App.get(CouponViewerActivity.this).getClient();
                try {
                    // A one-element id array; mLocation may be null here.
                    client.redeemCoupons(new Long[]{mCoupon.getId()}, mLocation);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            publishStory(mCoupon, false, null); // publish story
                            addToHistory();
                            // Redeem button text change
                            button.setText(R.string.coupon_redeemed);
                            button.setEnabled(false);
                            // Menu item for redeeming coupon change
                            MenuItem item = getToolbar().getMenu().findItem(R.id.action_favorite);
                            item.setEnabled(false);
                            item.setIcon(R.drawable.ic_favorite_white_24dp);

                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag makes the next tap show the offer code again
                            // before another request is sent.
                            redeemPressed = false;
                            // The coupon was not redeemed, so the date set above is dropped.
                            mCoupon.setRedeemedDate(null);
                            Toast.makeText(CouponViewerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            button.setText(R.string.redeem_button);
                            button.setEnabled(true);
                        }
                    });
                }
            }
        });
        // The request runs off the UI thread; every change to views is posted back with
        // runOnUiThread.
        redeemingThread.setPriority(Thread.MAX_PRIORITY);
        redeemingThread.start();
    }

    private void removeCoupon(Coupon coupon) {
        new StarCouponTask(this, true, null).execute(coupon);
    }

    /**
     * Cases are checked in order: already redeemed disables everything; no valid locations enables
     * redeeming as an online offer; an unknown last location disables it and asks for location
     * services; a mobile business, or no nearest location found, enables it at any distance;
     * otherwise the distance to the nearest location must be within REDEEM_RANGE. When out of
     * range the disabled button shows the valid_default text.
     */
    final void setupRedeem() {
        // The location listener can fire before the coupon has been fetched.
        if (mCoupon == null) return;
        final Button button = (Button) findViewById(R.id.take_the_deal);
        // region Disable for redeemed coupons
        MenuItem item = getToolbar().getMenu().findItem(R.id.action_favorite);
        if (RedeemedProvider.contains(this, mCoupon)) {
            // Menu item for redeeming coupon change
            item.setEnabled(false);
            item.setIcon(R.drawable.ic_favorite_white_24dp);
            // Redeem button text change
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(android.R.color.black));
            button.setText(R.string.coupon_redeemed);
            return;
        }
        // endregion
        boolean redeemEnabled;
        Location nearestLocation = null;
        int hintMessageRes = R.string.redeem_button;
        try {
            log("Waiting for location client...");
            // Returns at once on the UI thread, where this runs; only a worker thread waits for
            // the location client. An interruption is rethrown unchecked, so it is not ignored.
            waitForConnection();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (mCoupon.getValidLocations() == null || mCoupon.getValidLocations().length == 0) {
            // No locations for this coupon.
            redeemEnabled = true;
            hintMessageRes = R.string.valid_online;
            log("No locations for this coupon, redeem disabled.");
        } else {
            android.location.Location currentLocation = getLastKnownLocation();
            if (currentLocation != null) {
                nearestLocation = mCoupon.getNearestLocation(currentLocation);
                if (nearestLocation != null) {
                    log("Nearest location for redemption: " + nearestLocation.toString());

                    if (mCoupon.isMobileBusiness()) {
                        // coupon is for mobile business
                        log("Coupon is for a mobile business.");
                        redeemEnabled = true;
                        hintMessageRes = R.string.valid_default;
                    } else {
                        // Distance is measured from the device to the coupon's nearest location,
                        // converted to an Android Location.
                        float distance = currentLocation.distanceTo(nearestLocation.convert());
                        redeemEnabled = distance <= REDEEM_RANGE;
                        log("Distance to nearest location: " + distance + ", redeem range: " + REDEEM_RANGE);
                        hintMessageRes = R.string.valid_default;
                    }
                } else {
                    redeemEnabled = true;
                    hintMessageRes = R.string.valid_default;
                }
            } else {
                // we don't have the last location.
                redeemEnabled = false;
                log("Device last location is not known.");
                hintMessageRes = R.string.redeem_get_location;
                Utils.checkForLocationServices(this);
            }
        }
        log("Redeem enabled? " + redeemEnabled);

        if (redeemEnabled) {
            mLocation = nearestLocation;
            // Undoes the out-of-range state of an earlier run, once the user has come into range.
            button.setEnabled(true);
            // When rerun by a location update after the first tap, the offer code stays on the
            // button instead of resetting to the redeem text.
            button.setText(redeemPressed ? mCoupon.getOfferCode() : getString(R.string.redeem_button));
            button.setTextColor(getResources().getColor(android.R.color.black));
            // Each run replaces the listener, so only one click handler is ever attached.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Button button = (Button) v;
                    if (redeemPressed) {
                        performRedeem();
                    } else {
                        redeemPressed = true;
                        button.setText(mCoupon.getOfferCode());
                    }
                }
            });
        } else {
            // Drops the location kept by an earlier in-range run, so nothing stale stays attached
            // to the coupon.
            mLocation = null;
            button.setEnabled(false);
            button.setText(hintMessageRes);
            button.setTextColor(getResources().getColor(android.R.color.primary_text_light));
        }
    }

    /**
     * Posts itself to the UI thread, so worker threads may call it directly.
     */
    final void showError(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, and confirming it closes the viewer.
                new MaterialDialog.Builder(CouponViewerActivity.this)
                        .title(R.string.error)
                        .content(e.getLocalizedMessage())
                        .cancelable(false)
                        .positiveText(android.R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * The star flag comes from the launching intent's favorite extra; when set and the coupon is
     * not yet in the wallet, the star action runs once the coupon is shown.
     */
    final void updateViews(boolean star) {
        String bitmapInfo = getIntent().getStringExtra("bitmapInfo");
        ImageView imageView = (ImageView) findViewById(R.id.header);
        if (bitmapInfo != null) {
            // Shows the bitmap the previous screen cached, if still cached, so the shared image
            // appears before the full media loads.
            BitmapInfo cached = Ion.getDefault(this).getBitmapCache().get(bitmapInfo);
            if (cached != null) imageView.setImageBitmap(cached.bitmap);
        }

        if (mCoupon != null) {
            // Hide loading indicator
            findViewById(R.id.loading_indicator).setVisibility(View.GONE);
            findViewById(R.id.coupon_viewer_content).setVisibility(View.VISIBLE);

            // Load image and header
            String mediaToLoad = App.get(this).getHost() + mCoupon.getMediaUrl();
            Ion.with(imageView).load(mediaToLoad);
            getToolbar().setTitle(mCoupon.getHeader());

            // Coupon info
            TextView businessName = (TextView) findViewById(R.id.coupon_business_name);
            businessName.setText(mCoupon.getBusiness());
            TextView categoryName = (TextView) findViewById(R.id.coupon_category);
            categoryName.setText(mCoupon.getCategory());
            TextView couponDescription = (TextView) findViewById(R.id.coupon_description);
            couponDescription.setMovementMethod(LinkMovementMethod.getInstance());
            couponDescription.setText(mCoupon.getDescription());

            // Expiration text (or redemption date)
            TextView couponExpires = (TextView) findViewById(R.id.coupon_expires);
            // The locally stored redeemed copy replaces the fetched coupon, and this must happen
            // before the date text and icon are chosen, since the fetched coupon lacks the
            // redeemed date set during redemption.
            Coupon redeemedCoupon = RedeemedProvider.get(this, mCoupon.getId());
            if (redeemedCoupon != null) mCoupon = redeemedCoupon;
            if (mCoupon.getRedeemedDate() != null) {
                couponExpires.setText(getString(R.string.redeemed_date,
                        TimeUtils.toStringDate(mCoupon.getRedeemedDate(), true, true)));
            } else {
                couponExpires.setText(getString(mCoupon.isExpired() ? R.string.expired_date : R.string.expires_date,
                        TimeUtils.toStringDate(mCoupon.getEndDate(), true, true)));
            }

            // Filled icon when the coupon is redeemed or in the wallet, outline icon otherwise.
            getToolbar().getMenu().findItem(R.id.action_favorite).setIcon(mCoupon.getRedeemedDate() == null && !mCoupon.isInWallet() ? R.drawable.ic_favorite_border_white_24dp : R.drawable.ic_favorite_white_24dp);

            if (star && !mCoupon.isInWallet()) {
                onFavoriteTapped();
            }
        } else {
            findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_viewer_content).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean canShowShare() {
        // getShareIntent reads the coupon id, so sharing is offered only once the coupon is
        // loaded.
        return mCoupon != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.coupon_viewer;
    }

    @Override
    protected Intent getShareIntent() {
        return new Intent().setAction(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_coupon_url, App.get(this).getHost() + "/coupons/" + (mCoupon.getId())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the header the shared-element name coupon_image for the activity transition.
        ViewCompat.setTransitionName(findViewById(R.id.header), "coupon_image");
        setLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                // Each new fix reruns the redemption checks, so walking into range enables the
                // button.
                setupRedeem();
            }
        });
        // mCoupon is still null here, so this shows the loading indicator and any cached header
        // bitmap.
        updateViews(false);
    }

    @Override
    protected void onFavoriteTapped() {
        // Passes the current wallet flag, the same flag removeCoupon passes as true; the listener
        // then keeps the task's returned coupon.
        new StarCouponTask(this, mCoupon.isInWallet(), new StarCouponTask.OnCompleteListener() {
            @Override
            public void onComplete(Coupon updated) {
                // TODO better updating
                getToolbar().getMenu().findItem(R.id.action_favorite).setIcon(mCoupon.getRedeemedDate() == null && !mCoupon.isInWallet() ? R.drawable.ic_favorite_border_white_24dp : R.drawable.ic_favorite_white_24dp);
                // update coupon variable as well
                mCoupon = updated;
            }
        }).execute(mCoupon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching only when nothing is loaded keeps a resume after loading from fetching again.
        if (getIntent() != null && mCoupon == null) {
            setProgress(true);
            // A missing extra gives an id of -1, which is sent to the server unchanged.
            final long couponId = getIntent().getLongExtra("coupon_id", -1);
            final CyleVelClient client = App.get(this).getClient();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCoupon = client.getCoupon(couponId);
                        // Wallet membership is taken from the local starred store, not the server
                        // response.
                        mCoupon.setInWallet(StarredCouponProvider.contains(CouponViewerActivity.this, mCoupon));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setupRedeem reads RedeemedProvider itself, so it does not depend
                                // on updateViews swapping in the redeemed copy.
                                setupRedeem();
                                updateViews(getIntent().getBooleanExtra("favorite", false));
                            }
                        });
                    } catch (final LoggedOffException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showLoggedOffDialog(CouponViewerActivity.this);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The error dialog closes the viewer when confirmed.
                        showError(e);
                    }
                    // Runs after success and after each failure, so the progress indicator always
                    // clears and the menu is rebuilt against the current mCoupon.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidateOptionsMenu();
                            setProgress(false);
                        }
                    });
                }
            });
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }
}
