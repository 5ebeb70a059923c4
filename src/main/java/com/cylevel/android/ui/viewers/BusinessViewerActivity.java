/*
 * Shows one business passed in the "retailer" extra: its image, name, message, favorite state and
 * its locations with distances from the device. updateViews first paints a cached bitmap if a
 * cache key was passed. It then waits off the main thread for the location connection and reads
 * the last known location into mLocation. Finally it builds the rest of the views back on the UI
 * thread. Each location row is tagged with its list index, which onClick parses to open that
 * location's viewer. Favorite taps run FavoriteBusinessTask and swap the toolbar icon when it
 * completes.
 */
package com.cylevel.android.ui.viewers;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.tasks.FavoriteBusinessTask;

public class BusinessViewerActivity
        extends BaseViewerActivity
        implements View.OnClickListener, View.OnTouchListener {

    Business mBusiness;
    Location mLocation;

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_viewer;
    }

    @Override
    protected boolean canShowShare() {
        // Sharing is never offered here, so the share item is hidden on menu invalidation and the
        // null intent below is not started through it.
        return false;
    }

    @Override
    protected Intent getShareIntent() {
        return null;
    }

    @Override
    protected void onFavoriteTapped() {
        // Membership is read from the provider at tap time. mLocation may still be null if the
        // background thread has not finished.
        new FavoriteBusinessTask(this,
                mBusiness,
                FavoritedBusinessProvider.contains(this, mBusiness.getId()),
                mLocation,
                new FavoriteBusinessTask.OnCompleteListener() {
                    @Override
                    public void onComplete(boolean added) {
                        getToolbar().getMenu().findItem(R.id.action_favorite)
                                .setIcon(added ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_accent);
                    }
                }).execute(mBusiness);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Names the image view for a shared-element transition.
        ViewCompat.setTransitionName(findViewById(R.id.business_image),"business_image");

        // Without the extra, mBusiness stays null and updateViews is skipped.
        if (getIntent() != null && getIntent().hasExtra("retailer"))
            mBusiness = (Business) getIntent().getSerializableExtra("retailer");

        // The listener ignores updates. Distances use only the location read once in updateViews.
        setLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }
        });

        if (mBusiness != null) {
            updateViews();
        }
    }

    private void updateViews() {
        // Show the cached bitmap, if one was passed, before loading the image.
        String bitmapKey = getIntent().getStringExtra("bitmapInfo");
        if (bitmapKey != null) {
            final BitmapInfo bitmapInfo = Ion.getDefault(this).getBitmapCache().get(bitmapKey);
            // The entry may have been evicted since the caller cached it.
            if (bitmapInfo != null)
                ((ImageView) findViewById(R.id.business_image)).setImageBitmap(bitmapInfo.bitmap);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures while waiting are printed and ignored so the screen still builds.
                    // mLocation may then be null and distances are left blank.
                    if (!isLocationConnected()) {
                        waitForConnection();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLocation = getLastKnownLocation();

                // All view changes are posted to the UI thread, since this code runs on the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = App.get(BusinessViewerActivity.this).getHost() + mBusiness.getImageUrl();

                        ImageView image = (ImageView) findViewById(R.id.business_image);
                        Ion.with(image).load(url);

                        getToolbar().setTitle(mBusiness.getName());

                        TextView message = (TextView) findViewById(R.id.message);
                        // A message counts as absent when it is null, blank or the literal text
                        // "null" after trimming. For example, " null " falls back to the no-deals
                        // string.
                        if (mBusiness.getMessage() != null && !mBusiness.getMessage().trim().isEmpty() && !mBusiness.getMessage().trim().equals("null")) {
                            message.setMovementMethod(LinkMovementMethod.getInstance());
                            message.setText(mBusiness.getMessage());
                            message.setVisibility(View.VISIBLE);
                        } else {
                            message.setText(R.string.message_no_deals);
                        }

                        getToolbar().getMenu().findItem(R.id.action_favorite)
                                .setIcon(FavoritedBusinessProvider.contains(BusinessViewerActivity.this, mBusiness.getId()) ?
                                        R.drawable.ic_favorite_active : R.drawable.ic_favorite_accent);


                        LayoutInflater inflater = getLayoutInflater();

                        LinearLayout layout = (LinearLayout) findViewById(R.id.action_view);
                        // Locations are not shown in location_view. They are added as rows to
                        // action_view under a header.
                        findViewById(R.id.location_view).setVisibility(View.GONE);

                        // The "locations" header row is added even when the business has no
                        // locations.
                        View view = inflater.inflate(R.layout.menu_item, layout, false);
                        ((TextView) view.findViewById(android.R.id.title)).setText(R.string.locations);
                        layout.addView(view);

                        if (mBusiness.getLocations() != null && mBusiness.getLocations().size() > 0) {
                            for (int i = 0; i < mBusiness.getLocations().size(); i++) {
                                BusinessLocation location = mBusiness.getLocations().get(i);

                                view = inflater.inflate(R.layout.store_item, null);
                                // The tag carries the row's index into the locations list, which
                                // onClick reads back.
                                view.setTag("STORE:" + i);
                                view.setOnClickListener(BusinessViewerActivity.this);

                                ((TextView) view.findViewById(android.R.id.title)).setText(mBusiness.getName() + " " + location.getCity());
                                ((TextView) view.findViewById(android.R.id.message)).setText(location.getFullAddress());

                                // Metres to miles, rounded to two decimals; without a fix the
                                // distance stays blank.
                                if (mLocation != null) {
                                    // distanceTo gives metres. For example, 1609 m × 0.000621371 ≈
                                    // 0.99975, ×100 = 99.975, which rounds to 100, and /100 gives
                                    // 1.0, shown as "1.0 mi".
                                    double distanceMiles = Math.round(mLocation.distanceTo(location.getLocation().convert()) * 0.000621371 * 100.0) / 100.0;
                                    ((TextView) view.findViewById(R.id.distance)).setText(distanceMiles + " mi");
                                }

                                layout.addView(view);
                            }
                        }

                        // Requests a new layout pass after the rows have been added.
                        layout.requestLayout();
                    }
                });

            }
        }).start();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are never consumed, so normal handling continues.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Open location details
        if (v.getTag() != null) {
            // A tag of "STORE:3" splits into ["STORE", "3"], giving index 3. Views without a tag
            // are ignored.
            final String[] tagParts = v.getTag().toString().split(":");
            final int index = Integer.parseInt(tagParts[1]);
            final long id = mBusiness.getLocations().get(index).getLocationId();

            // The business image is shared with the next screen under the name "location_image".
            ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    findViewById(R.id.business_image), "location_image");

            ActivityCompat.startActivity(this,
                    new Intent(this, LocationViewerActivity.class)
                            .putExtra("location_id", id),
                    opts.toBundle());
        }
    }
}
