package com.cylevel.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cylevel.android.api.client.CyleVelClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh replacement backend on the port that http.proxyPort names, on a
 * device with a Google account and a location fix in Springfield, where the catalogue is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(Integer.getInteger("http.proxyPort"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("tester@example.com", "com.google"));
        moveTo(39.80, -89.65);
    }

    /** First lets the app's worker threads end and their posts run, so none reaches the next test. */
    @After
    public void stopBackend() throws Exception {
        waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> t.getKey() != Thread.currentThread() && Arrays.stream(t.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith("com.cylevel."))));
        server.stop();
    }

    protected CyleVelClient client() {
        return App.get(app).getClient();
    }

    /** Reports a fix from the device's GPS. */
    protected void moveTo(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Signs in as a catalogue user who has seen the welcome flow. */
    protected void signIn(String email, String password) throws Exception {
        client().login(email, password);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showed_welcome", true).commit();
    }

    /** Runs the main looper until the condition holds; work on other threads posts back to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
