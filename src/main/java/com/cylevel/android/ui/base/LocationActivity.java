package com.cylevel.android.ui.base;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the viewers: a Play Services location client that is connected while the activity is
 * started, and one listener slot for its fixes. It sets no content view and no action bar; the
 * subclasses do that after onCreate.
 */
public abstract class LocationActivity extends AppCompatActivity {

    /**
     * How long a worker thread waits for the location client before going on without it.
     */
    private static final long CONNECTION_TIMEOUT_SECONDS = 10;

    private GoogleApiClient mLocationClient;
    private LocationListener mLocationListener;
    private volatile Location mLastLocation;
    /**
     * Released once the current connect attempt ends, connected or not. A new one is made for each
     * connect after a disconnect.
     */
    private volatile CountDownLatch mConnectionLatch = new CountDownLatch(1);

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored first: the coupon viewer's listener re-reads getLastKnownLocation and needs the
            // new fix.
            mLastLocation = location;
            if (mLocationListener != null)
                mLocationListener.onLocationChanged(location);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Location last = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                        if (last != null) mLastLocation = last;
                        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                                LocationRequest.create()
                                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                        .setInterval(10000)
                                        .setFastestInterval(5000),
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
                        // Waiting threads go on without a location.
                        mConnectionLatch.countDown();
                    }
                })
                .build();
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
     * Replaces the previous listener; it hears of every new fix.
     */
    protected void setLocationListener(LocationListener listener) {
        mLocationListener = listener;
    }

    protected boolean isLocationConnected() {
        return mLocationClient != null && mLocationClient.isConnected();
    }

    /**
     * Blocks a worker thread until the location client has connected or failed, at most
     * CONNECTION_TIMEOUT_SECONDS. On the UI thread it returns at once, since the connection itself
     * is reported on the UI thread.
     */
    protected void waitForConnection() throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        mConnectionLatch.await(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * The newest fix, or null before the first one.
     */
    protected Location getLastKnownLocation() {
        return mLastLocation;
    }
}
