/*
 * Handles Google Cloud Messaging setup: checking Play services, registering the device off the
 * main thread, and caching the registration ID with the app version in a private preferences file.
 * shouldRegister is true when no ID is cached or the app version has changed. registerInBackground
 * then shows a non-cancelable progress dialog and runs register on a worker thread. register sends
 * the ID to the client when the host index is 0 and stores it. Any error and the dialog dismissal
 * are posted back to the UI thread.
 */
package com.cylevel.android.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.Utils;

public class Gcm {

    /**
     * Receives registration failures, delivered on the UI thread by registerInBackground.
     */
    public interface Callback {
        void onError(Exception error);
    }

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request code given to the Play services error dialog, identifying its result when it returns
     * to the activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows Google's resolution
     * dialog for a recoverable error, or a non-cancelable unsupported message, and returns false.
     */
    public static boolean checkPlayServices(Activity activity) {
        boolean supported = false;
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                GooglePlayServicesUtil.getErrorDialog(result, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                new MaterialDialog.Builder(activity)
                        .title(R.string.error)
                        .content(R.string.errPlayServicesNotSupported)
                        .positiveText(android.R.string.ok)
                        .cancelable(false)
                        .show();
            }
        } else {
            supported = true;
        }
        return supported;
    }

    @SuppressLint("CommitPrefEdits")
    public static void clearGcmId(Context context){
        getGCMPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("cylevel_gcm",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no ID is stored or the stored app version differs from the running one. A
     * missing stored version falls back to Integer.MIN_VALUE and so counts as changed against a
     * normal version code.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId == null || registrationId.isEmpty()) {
            log("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = Utils.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            log("App version changed.");
            return "";
        }
        return registrationId;
    }

    private static void log(String message){
        Log.d("CyleVel-Gcm", message);
    }

    /**
     * Blocking call that must run off the main thread, as registerInBackground does. The ID goes
     * to the client only when the host index is 0 but is stored in either case. Any failure,
     * including one from the client call, is logged and rethrown as a single localized message
     * without the original cause.
     */
    static void register(Activity activity) throws Exception {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
        String regId;
        try {
            regId = gcm.register(SENDER_ID);
            log("Device registered, registration ID = " + regId);
            if (App.get(activity).getHostIndex() == 0){
                App.get(activity).getClient().updateGcmId(regId);
            }
            // Persist the regID - no need to register again.
            storeRegistrationId(activity, regId);
        } catch (Exception ex) {
            ex.printStackTrace();
            log("Failed to register with GCM: " + ex.getMessage());
            throw new Exception(activity.getString(R.string.errGcmRegistration));
        }
    }

    public static void registerInBackground(final Activity activity, final Callback callback){
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .content(R.string.progressRegisteringGcm)
                .progress(true, 0)
                .cancelable(false)
                .show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Gcm.register(activity);
                } catch (final Exception e) {
                    if (callback != null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
                // Runs after both success and failure, so the non-cancelable dialog always closes;
                // on failure, the error callback is queued before it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * True when the cached ID is blank, which includes the case where the app version changed,
     * e.g. the ID was stored at version 3 and the app now runs version 4.
     */
    public static boolean shouldRegister(Context context)  {
        String regId = getRegistrationId(context);
        return regId == null || regId.trim().isEmpty();
    }

    /**
     * Storing the version alongside the ID is what lets getRegistrationId detect a later app
     * update; commit writes synchronously.
     */
    @SuppressLint("CommitPrefEdits")
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = Utils.getAppVersion(context);
        log("Saving regId on app version " + appVersion);
        prefs.edit()
                .putString(PROPERTY_REG_ID, regId)
                .putInt(PROPERTY_APP_VERSION, appVersion).commit();
    }
}
