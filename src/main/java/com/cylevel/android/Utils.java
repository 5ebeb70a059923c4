package com.cylevel.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Location;
import com.cylevel.android.providers.FavoritedBusinessProvider;
import com.cylevel.android.ui.login.SignInActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class Utils {

    /**
     * The location-services prompt on screen, so repeated checks do not stack prompts.
     */
    private static MaterialDialog sLocationDialog;

    private Utils() {
    }

    /**
     * Metres to miles, rounded to two decimals: 2500 m gives 1.55.
     */
    public static float getDistanceBetweenInMiles(android.location.Location from, Location to) {
        return (float) (Math.round(from.distanceTo(to.convert()) * 0.000621371 * 100.0) / 100.0);
    }

    /**
     * Sets the favourite flag of each Business and BusinessLocation in place from
     * FavoritedBusinessProvider; other items are left alone. Nothing happens without a context.
     */
    public static void markIsFavorited(Context context, List items) {
        if (context == null)
            return;
        for (Object item : items) {
            if (item instanceof Business) {
                Business business = (Business) item;
                business.setFavorited(FavoritedBusinessProvider.contains(context, business.getId()));
            } else if (item instanceof BusinessLocation) {
                BusinessLocation location = (BusinessLocation) item;
                location.setFavorited(FavoritedBusinessProvider.contains(context, location.getBusinessId()));
            }
        }
    }

    /**
     * Tells the user the session has ended. OK signs out locally, opens the sign-in screen and
     * closes the activity.
     */
    public static void showLoggedOffDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.signed_out_title)
                .content(R.string.signed_out_message)
                .positiveText(android.R.string.ok)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        App.get(activity).logout(false);
                        activity.startActivity(new Intent(activity, SignInActivity.class));
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * When neither GPS nor the network provider is on, offers the system's location settings.
     * Does nothing without an activity or while the offer is already shown.
     */
    public static void checkForLocationServices(final Activity activity) {
        if (activity == null || (sLocationDialog != null && sLocationDialog.isShowing()))
            return;
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return;
        sLocationDialog = new MaterialDialog.Builder(activity)
                .title(R.string.location_off_title)
                .content(R.string.location_off_message)
                .positiveText(R.string.location_settings)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sLocationDialog = null;
                    }
                })
                .show();
    }

    /**
     * The versionCode of the installed app.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The day format the server takes, for example "1990-04-23". A new instance each call, since
     * DateFormat is not thread-safe.
     */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }
}
