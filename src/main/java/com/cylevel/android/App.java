/*
 * Holds the one CyleVelClient for the whole process and keeps its host in step with the "server"
 * index stored in default shared preferences. onCreate sets up crash reporting and the Facebook
 * configuration, then creates the client and points it at that stored host, so getClient returns
 * null until onCreate has run. setServer updates the client and the preference together. logout
 * can first revoke the Google or Facebook session, then wipes local state but keeps the server
 * choice, the welcome and share flags and the token email.
 */
package com.cylevel.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.SessionDefaultAudience;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.gcm.Gcm;
import com.cylevel.android.providers.CategoryProvider;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.providers.RedeemedProvider;
import com.cylevel.android.providers.StarredCouponProvider;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.utils.Logger;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    /**
     * Index used when no "server" preference exists yet; getHost maps 0 to its first case.
     */
    private final static int DEFAULT_SERVER = 0;
    private CyleVelClient mClient;
    /**
     * Rebuilt on each revokeGoogle call; the callbacks read this field, so they act on the newest
     * client.
     */
    GoogleApiClient mGoogleClient;
    /**
     * Counts reconnect attempts after connection failures during revokeGoogle.
     */
    int mConnectRetries;

    /**
     * Casts the application context, so it throws ClassCastException if the running Application
     * object is not an App.
     */
    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    /**
     * Only indexes 0 and 1 have their own hosts; any other value, negative ones included, falls
     * through to the default case.
     */
    private String getHost(int index) {
        String host;
        switch (index) {
            case 0:
                host = "http://production.example";
                break;
            case 1:
                host = "http://staging.example";
                break;
            default:
                host = "http://sandbox.example";
                break;
        }
        return host;
    }

    /**
     * Returns true only after "showed_welcome" has been stored as true; logout keeps this flag.
     */
    public static boolean isReady(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("showed_welcome", false);
    }

    /**
     * Disconnects from Google+, if needed.
     */
    private void revokeGoogle() {
        // Does nothing for other providers. Connecting is asynchronous, so the revoke happens
        // later in onConnected, not before this method returns.
        if (getClient().getProviderId() == CyleVelClient.PROVIDER_GOOGLE) {
            mGoogleClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Plus.AccountApi.clearDefaultAccount(mGoogleClient);
                            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {}
                            });
                        }

                        @Override
                        public void onConnectionSuspended(int i) {}
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // The counter goes 0, 1, 2, 3 and then stops, so there are at most
                            // three reconnects after the first failure.
                            if (mConnectRetries != 3) {
                                mConnectRetries++;
                                mGoogleClient.connect();
                            }
                        }
                    })
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
            // Reset before connecting so that a count left from an earlier logout cannot use up
            // the retries.
            mConnectRetries = 0;
            mGoogleClient.connect();
        }
    }

    /**
     * True only when the token email exactly equals an entry of test_emails (equals is
     * case-sensitive); a null email never matches because equals(null) is false.
     */
    public boolean canSwitchServers() {
        CyleVelClient client = getClient();
        if (client != null) {
            String[] testEmails = getResources().getStringArray(R.array.test_emails);
            for (String e : testEmails) {
                if (e.equals(client.getTokenEmail())) return true;
            }
        }
        return false;
    }

    public CyleVelClient getClient() {
        return mClient;
    }

    public String getHost() {
        return getHost(getHostIndex());
    }

    /**
     * Read from preferences on every call, so a value written by setServer shows up at once.
     */
    public int getHostIndex() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("server", DEFAULT_SERVER);
    }

    /**
     * commit writes synchronously, so each step below sees the one before it finished: the clear,
     * then the restore of the saved values.
     */
    @SuppressLint("CommitPrefEdits")
    public void logout(boolean withProvider) {
        if (withProvider) {
            revokeGoogle();
            if (SimpleFacebook.getInstance().isLogin()) {
                SimpleFacebook.getInstance().logout(new OnLogoutListener() {
                    @Override
                    public void onFail(String s) {}
                    @Override
                    public void onException(Throwable e) {}
                    @Override
                    public void onThinking() {}
                    @Override
                    public void onLogout() {}
                });
            }
        }

        Gcm.clearGcmId(this);

        // Clear all preferences, keeping the server choice and a few user flags
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Snapshot the values to keep before the clear wipes them.
        int server = getHostIndex();
        boolean showedWelcome = prefs.getBoolean("showed_welcome", false);
        boolean shareCouponStar = prefs.getBoolean("social_share_coupon_star", false);
        boolean shareBusinessStar = prefs.getBoolean("social_share_business_star", false);
        boolean shareCouponRedeem = prefs.getBoolean("social_share_coupon_redeem", false);

        // Captured now and set again at the end, so the token email outlives the wipe even though
        // the token itself is nulled.
        String email = mClient.getTokenEmail();
        prefs.edit().clear().commit();
        mClient.setToken(null, null, null);

        // Both writes the saved index back into the cleared preferences and points the client at
        // that host again.
        setServer(server);
        prefs.edit()
                .putBoolean("showed_welcome", showedWelcome)
                .putBoolean("social_share_coupon_star", shareCouponStar)
                .putBoolean("social_share_business_star", shareBusinessStar)
                .putBoolean("social_share_coupon_redeem", shareCouponRedeem)
                .commit();
        mClient.setTokenEmail(email);

        // Empties the four local content providers so no cached data from the signed-out user
        // remains.
        CategoryProvider.clear(this);
        RedeemedProvider.clear(this);
        StarredCouponProvider.clear(this);
        FavoritedBusinessProvider.clear(this);
    }

    /**
     * The client is created last and takes its host from the stored preference, so a server switch
     * lasts across process restarts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Logger.DEBUG_WITH_STACKTRACE = true;
        Permission[] permissions = new Permission[]{
                Permission.EMAIL, Permission.PUBLIC_PROFILE, Permission.PUBLISH_ACTION
        };
        // Permissions are not requested all at once, and the default audience is friends.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId("YOUR_FACEBOOK_APP_ID")
                .setNamespace("YOUR_FACEBOOK_NAMESPACE")
                .setPermissions(permissions)
                .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                .setAskForAllPermissionsAtOnce(false)
                .build();

        SimpleFacebook.setConfiguration(configuration);
        mClient = new CyleVelClient(this);
        mClient.setHost(getHost());
    }

    /**
     * The null check covers calls made before onCreate has created the client; the preference is
     * written either way.
     */
    public void setServer(int index) {
        if (mClient != null)
            mClient.setHost(getHost(index));
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("server", index).commit();
    }
}
