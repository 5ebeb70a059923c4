/*
 * Drives SignInActivity against the test backend for email sign-in, password reset, Google and
 * Facebook sign-in. Each test taps a button and then either reads a MaterialDialog through
 * dialogText or waits for the activity to finish and checks that it started WelcomeActivity. The
 * client's state is then checked through client(), and the successful paths end with a
 * getUserStats call, so the test also fails if that request throws.
 */
package com.cylevel.android.ui.login;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    /**
     * No intent extras, so no link or sign-in message is pending.
     */
    private SignInActivity open() {
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private void type(SignInActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Package-private and static so SignUpTest can reuse it. The wait holds until the latest
     * dialog is a showing MaterialDialog whose title equals the given one, so an earlier dialog
     * with another title is never read. For example, dialogText("Error") after a wrong password
     * returns "Invalid credentials".
     */
    static String dialogText(String title) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private void assertOpensWelcome(SignInActivity a) throws Exception {
        // The activity must be finishing before the started intent is read.
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A wrong password shows the error; the right one signs in and opens the welcome flow. */
    @Test
    public void emailSignIn() throws Exception {
        SignInActivity a = open();
        type(a, R.id.username, "tester@example.com");
        type(a, R.id.password, "wrong-password");
        a.findViewById(R.id.login_coupcash).performClick();
        assertEquals("Invalid credentials", dialogText("Error"));
        // A rejected password must leave the client unauthenticated.
        assertFalse(client().isAuthenticated());

        ShadowDialog.getLatestDialog().dismiss();
        type(a, R.id.password, "secret1");
        a.findViewById(R.id.login_coupcash).performClick();
        assertOpensWelcome(a);
        // An authenticated request that must go through after sign-in.
        client().getUserStats();
    }

    /** Reset password sends the link for a known email and shows the server's error for an unknown one. */
    @Test
    public void resetPassword() throws Exception {
        SignInActivity a = open();
        type(a, R.id.username, "nobody@example.com");
        a.findViewById(R.id.forgot_password).performClick();
        assertEquals("Email was not found", dialogText("Error"));

        // The error dialog is dismissed before the second attempt, whose dialog has a different
        // title.
        ShadowDialog.getLatestDialog().dismiss();
        type(a, R.id.username, "alice@example.com");
        a.findViewById(R.id.forgot_password).performClick();
        // Both the title and the text come from string resources, and the text is formatted with
        // the email.
        assertEquals(a.getString(R.string.signin_reset_sent, "alice@example.com"), dialogText(a.getString(R.string.signin_reset_title)));
    }

    /** The Google+ button creates the account on the server with the device account and signs in. */
    @Test
    public void googleSignIn() throws Exception {
        SignInActivity a = open();
        a.findViewById(R.id.login_google).performClick();
        assertOpensWelcome(a);
        CyleVelClient client = client();
        assertEquals(CyleVelClient.PROVIDER_GOOGLE, client.getProviderId());
        assertEquals("tester@example.com", client.getTokenEmail());
        // The "[cylevel_api]" preferences hold the first name taken from the device account's
        // profile.
        assertEquals("Tester", app.getSharedPreferences("[cylevel_api]", 0).getString("first_name", null));
        assertFalse(client.isProviderExpired());
        client.getUserStats();
    }

    /** The Facebook button creates the account from the profile and signs in; after a failure a tap tries again. */
    @Test
    public void facebookSignIn() throws Exception {
        SignInActivity a = open();
        // With the backend stopped, the first Facebook tap must end in an error dialog; its text
        // is not checked.
        server.stop();
        a.findViewById(R.id.login_facebook).performClick();
        dialogText("Error");
        ShadowDialog.getLatestDialog().dismiss();
        // Restarted on the port given by the http.proxyPort system property and stored back in the
        // shared server field.
        server = BackendServer.start(Integer.getInteger("http.proxyPort"));
        a.findViewById(R.id.login_facebook).performClick();
        assertOpensWelcome(a);
        assertEquals(CyleVelClient.PROVIDER_FACEBOOK, client().getProviderId());
        // Only non-null is checked, since the email comes from the Facebook profile.
        assertNotNull(client().getTokenEmail());
        client().getUserStats();
    }
}
