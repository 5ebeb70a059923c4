/*
 * Checks App.logout's Google client. After a password sign-in, logout leaves no client. After the
 * user is created with the Google provider, logout creates a client, and that client ends up
 * disconnected once it stops connecting.
 */
package com.cylevel.android;

import com.cylevel.android.api.client.CyleVelClient;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AppTest extends AppTestBase {

    /** Signing out revokes Google+ for a Google user only. */
    @Test
    public void signOutRevokesGoogleOnlyForGoogleUsers() throws Exception {
        App a = App.get(app);
        signIn("tester@example.com", "secret1");
        a.logout(true);
        assertNull(a.mGoogleClient);

        client().createUser("tester@example.com", CyleVelClient.PROVIDER_GOOGLE, new JSONObject().put("puid", "g-tester").put("key", "k"));
        a.logout(true);
        assertNotNull(a.mGoogleClient);
        // isConnected is checked only after the connection attempt settles; waitFor pumps the main
        // looper meanwhile.
        waitFor(() -> !a.mGoogleClient.isConnecting());
        assertFalse(a.mGoogleClient.isConnected());
    }
}
