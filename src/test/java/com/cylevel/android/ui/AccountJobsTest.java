/*
 * Tests account flows across MainActivity, SettingsActivity and SignInActivity. On resume,
 * MainActivity refreshes an expired token or an expired provider sign-in while showing a progress
 * dialog. Settings stores a share choice and signs out through an activity result that
 * MainActivity handles. Picking Production from the main menu changes the host, signs out and
 * opens sign-in, and About shows the version and year. The helpers click a preference by key,
 * check the next started activity, and find a shown MaterialDialog by its content text.
 */
package com.cylevel.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.App;
import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.adapters.NavigationDrawerAdapter;
import com.cylevel.android.api.ApiUtils;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.fragments.NavDrawerFragment;
import com.cylevel.android.ui.login.SignInActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

    /**
     * Idles the main looper first so the preference list is filled. Then it clicks the Preference
     * whose key matches, passing its position as both position and id, and idles again so the
     * click's work runs. It fails if no preference has that key.
     */
    private static void click(SettingsActivity s, String key) {
        ShadowLooper.idleMainLooper();
        ListView list = s.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("No preference " + key);
    }

    /**
     * Reads and consumes the next activity started from the given activity.
     */
    private static void assertStarted(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches every dialog shown so far for a MaterialDialog with this content text, and throws
     * an AssertionError if there is none, so the test fails.
     */
    private static MaterialDialog shownDialog(String content) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && content.equals(((MaterialDialog) d).getContentView().getText().toString())) return (MaterialDialog) d;
        }
        throw new AssertionError("No dialog " + content);
    }

    /** MainActivity.onResume refreshes the expired token of an email user, showing its progress. */
    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        signIn("tester@example.com", "secret1");
        SharedPreferences api = app.getSharedPreferences("[cylevel_api]", 0);
        String oldToken = api.getString("token", null);
        // Setting the expiry a minute in the past, in the client's own date format, makes the
        // stored token count as expired.
        api.edit().putString("token_expires", ApiUtils.getDateFormater().format(new Date(System.currentTimeMillis() - 60000))).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        // The progress dialog must already be showing once setup() returns.
        MaterialDialog progress = shownDialog(app.getString(R.string.getting_auth_token));
        // Waits for both a fresh token and the progress dialog to close.
        waitFor(() -> !client().isTokenExpired() && !progress.isShowing());
        assertNotEquals(oldToken, api.getString("token", null));
        // Makes an authenticated call with the new token; the test fails if it throws.
        client().getUserStats();
    }

    /** MainActivity.onResume signs a Google user in again once the provider has expired, showing its progress. */
    @Test
    public void expiredProviderSignsInAgain() throws Exception {
        // Creates a user who signs in with the Google provider.
        client().createUser("tester@example.com", CyleVelClient.PROVIDER_GOOGLE, new JSONObject().put("puid", "g-tester").put("key", "k"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showed_welcome", true).commit();
        // The provider expiry is set a minute in the past, which makes MainActivity sign in again
        // on resume.
        app.getSharedPreferences("[cylevel_api]", 0).edit().putString("provider_expires",
                ApiUtils.getDateFormater().format(new Date(System.currentTimeMillis() - 60000))).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        MaterialDialog progress = shownDialog(app.getString(R.string.signing_in));
        waitFor(() -> !client().isProviderExpired() && !progress.isShowing());
    }

    /** Settings from the drawer stores a share choice; Sign out there signs out and opens sign-in. */
    @Test
    public void settingsAndSignOut() throws Exception {
        signIn("tester@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavDrawerFragment drawer = (NavDrawerFragment) main.getFragmentManager().findFragmentByTag("NAV_DRAWER");
        RecyclerView rows = drawer.getRecyclerView();
        // Settings is the last row of the drawer.
        int settingsRow = drawer.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(settingsRow);
        // After the scroll, the row's view holder exists only once the list has laid out that
        // position.
        waitFor(() -> rows.findViewHolderForAdapterPosition(settingsRow) != null);
        ((NavigationDrawerAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(settingsRow)).view.performClick();
        // Settings is started for a result, so the sign-out below reaches MainActivity as a
        // result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        // The preference starts false, and the click sets it to true.
        click(settings, "social_share_business_star");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("social_share_business_star", false));
        // Sign out finishes settings with RESULT_OK and does not sign out by itself.
        click(settings, "sign_out");
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Handing the result to MainActivity is what signs out. The share choice and
        // showed_welcome survive the sign-out, and sign-in is opened.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(client().isAuthenticated());
        assertTrue(prefs.getBoolean("social_share_business_star", false));
        assertTrue(prefs.getBoolean("showed_welcome", false));
        assertStarted(main, SignInActivity.class);
    }

    /** A test account picks Production from the main menu; the app uses the production host and signs out. */
    @Test
    public void serverSwitch() throws Exception {
        App a = App.get(app);
        assertEquals("http://production.example", a.getHost());
        client().createUser("tester@example.com", CyleVelClient.PROVIDER_GOOGLE, new JSONObject().put("puid", "g-tester").put("key", "k"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showed_welcome", true).commit();
        // Index 2 points the app at the sandbox host.
        a.setServer(2);
        assertEquals("http://sandbox.example", a.getHost());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picking Production sets index 0, signs out and finishes MainActivity.
        shadowOf(main).clickMenuItem(R.id.production);
        assertEquals(0, a.getHostIndex());
        assertEquals("http://production.example", a.getHost());
        assertFalse(client().isAuthenticated());
        assertTrue(main.isFinishing());

        // Starts sign-in from the intent that MainActivity sent.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner servers = (Spinner) signIn.findViewById(R.id.server);
        // The server spinner is shown and selects index 0.
        assertEquals(View.VISIBLE, servers.getVisibility());
        assertEquals(0, servers.getSelectedItemPosition());
    }

    /** About in settings shows the version name and the current year. */
    @Test
    public void aboutDialog() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "about");
        // The About dialog belongs to the DialogFragment tagged "ABOUT".
        MaterialDialog about = (MaterialDialog) ((DialogFragment) settings.getFragmentManager().findFragmentByTag("ABOUT")).getDialog();
        assertTrue(about.isShowing());
        assertEquals("About CyleVel 1.0", about.getTitleView().getText().toString());
        // The year is read from Calendar when the test runs, so the check holds in any year.
        assertTrue(about.getContentView().getText().toString().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }
}
