package com.cylevel.android.ui.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.cylevel.android.R;
import com.cylevel.android.fragments.NavDrawerFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the drawer screen: the content view from getLayout(), the navigation drawer with its
 * toggle, and a Play Services location client with one listener slot. The pages reach these
 * members from other packages, so they are public.
 */
public abstract class LocationDrawerActivity extends AppCompatActivity {

    /**
     * Shows the Play Services error dialog for the error code in its arguments.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("error_code"),
                    getActivity(), PLAY_SERVICES_REQUEST);
        }
    }

    private static final int PLAY_SERVICES_REQUEST = 9000;
    private static final long CONNECTION_TIMEOUT_SECONDS = 10;

    private ActionBarDrawerToggle mDrawerToggle;
    private GoogleApiClient mLocationClient;
    private LocationListener mLocationListener;
    private volatile Location mLastLocation;
    private Location mPreviousLocation;
    private volatile Thread mListenerThread;
    private volatile CountDownLatch mConnectionLatch = new CountDownLatch(1);

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored first, so a refresh the listener starts on a worker thread reads the new fix.
            // The pages compare the new fix with getLastKnownLocation to decide whether the user
            // moved, so on the listener's own thread it still returns the previous one.
            mPreviousLocation = mLastLocation;
            mLastLocation = location;
            mListenerThread = Thread.currentThread();
            try {
                if (mLocationListener != null)
                    mLocationListener.onLocationChanged(location);
            } finally {
                mListenerThread = null;
            }
        }
    };

    protected abstract int getLayout();

    protected abstract int getOpenedTextRes();

    protected abstract int getDrawerShadowRes();

    /**
     * May be null when the layout has no drawer.
     */
    public abstract DrawerLayout getDrawerLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        setupDrawer();
        // The drawer fragment is retained, so a recreated activity finds it already added.
        if (getFragmentManager().findFragmentByTag("NAV_DRAWER") == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.navDrawerContainer, new NavDrawerFragment(), "NAV_DRAWER")
                    .commit();
        }
        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Location last = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                        if (last != null) mLastLocation = last;
                        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                                LocationRequest.create()
                                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                                        .setInterval(30000)
                                        .setFastestInterval(10000),
                                mFixListener);
                        mConnectionLatch.countDown();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // Waiting pages go on without a location.
                        mConnectionLatch.countDown();
                    }
                })
                .build();
    }

    /**
     * Sets the home button up as the drawer toggle. Without a DrawerLayout there is nothing to
     * toggle.
     */
    protected void setupDrawer() {
        final DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout == null) return;
        drawerLayout.setDrawerShadow(getDrawerShadowRes(), GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getOpenedTextRes(), R.string.nav_drawer_closed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Pages hide their actions while the drawer is open.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    public boolean isDrawerOpen() {
        return getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(GravityCompat.START);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mConnectionLatch.getCount() == 0)
            mConnectionLatch = new CountDownLatch(1);
        mLocationClient.connect();
    }

    @Override
    protected void onStop() {
        if (mLocationClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, mFixListener);
        mLocationClient.disconnect();
        super.onStop();
    }

    /**
     * Replaces the previous listener; it hears of every new fix before getLastKnownLocation
     * returns it on the listener's thread.
     */
    public void setLocationListener(LocationListener listener) {
        mLocationListener = listener;
    }

    /**
     * The newest fix, or null before the first one; the one before it while the listener runs.
     */
    public Location getLastKnownLocation() {
        return Thread.currentThread() == mListenerThread ? mPreviousLocation : mLastLocation;
    }

    /**
     * A ConnectionResult code; 0 (SUCCESS) when Play Services can be used.
     */
    public int isServicesConnected() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    }

    /**
     * A dialog for the error code, or null when the user cannot do anything about it.
     */
    public ErrorDialogFragment createPlayServicesDialog(int errorCode) {
        if (!GooglePlayServicesUtil.isUserRecoverableError(errorCode)) return null;
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("error_code", errorCode);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Blocks a worker thread until the location client has connected or failed, at most
     * CONNECTION_TIMEOUT_SECONDS. On the UI thread it returns at once, since the connection itself
     * is reported on the UI thread.
     */
    public void waitForConnection() throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        mConnectionLatch.await(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
}
