/*
 * Exercises CyleVelClient's response checks, expiry checks and URL building on the device and
 * backend that AppTestBase sets up. failure runs a call and turns the exception it throws into a
 * string, prefixed "LoggedOff:" for a LoggedOffException, so each expected error is one string
 * comparison. A call that throws nothing fails the test. The client comes from App, so host, user
 * and token set by one step carry over to the next within a test.
 */
package com.cylevel.android.api.client;

import android.content.SharedPreferences;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.api.ApiUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CyleVelClientBaseTest extends AppTestBase {

    /**
     * Like Runnable but allowed to throw checked exceptions, so the lambdas can wrap client calls.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static String failure(Call call) {
        try {
            call.run();
        } catch (Exception e) {
            return (e instanceof LoggedOffException ? "LoggedOff:" : "") + e.getMessage();
        }
        fail("Nothing thrown");
        // fail always throws, so this return is never reached.
        return null;
    }

    private String statusError(String json) throws Exception {
        // Parsed outside the lambda, so a malformed fixture fails the test instead of coming back
        // as the failure text.
        JSONObject response = new JSONObject(json);
        return failure(() -> client().checkStatus(response));
    }

    /** checkStatus: logged off first, then message, then field errors, then the status codes. */
    @Test
    public void statusAndErrors() throws Exception {
        // Status 0 and 7 without a message pass without throwing.
        client().checkStatus(new JSONObject("{\"status\":0}"));
        client().checkStatus(new JSONObject("{\"status\":7}"));
        // Status 2 gives the fixed "Authentication required" text as a LoggedOffException, not the
        // server's message.
        assertEquals("LoggedOff:Authentication required", statusError("{\"status\":2,\"message\":\"Token expired\"}"));
        // A message makes even status 0 throw, with the message as the text.
        assertEquals("Coupon has expired", statusError("{\"status\":0,\"message\":\"Coupon has expired\"}"));
        // Each field becomes its capitalised name followed by its messages joined by ", ", and
        // fields are joined by ".\n"; password comes first here even though the JSON lists email
        // first.
        assertEquals("Password is too short, is weak.\nEmail has already been taken",
                statusError("{\"status\":6,\"errors\":{\"email\":[\"has already been taken\"],\"password\":[\"is too short\",\"is weak\"]}}"));
        assertEquals("Runtime error", statusError("{\"status\":1}"));
        assertEquals("Not authorized", statusError("{\"status\":3}"));
        assertEquals("Invalid argument format", statusError("{\"status\":4}"));
        assertEquals("Not found", statusError("{\"status\":5}"));
        assertEquals("Data invalid", statusError("{\"status\":6}"));
        // checkAuthLoginStatus reads status 5 as "Invalid credentials" where checkStatus says "Not
        // found"; status 3 reads the same in both.
        assertEquals("Invalid credentials", failure(() -> client().checkAuthLoginStatus(new JSONObject("{\"status\":5}"))));
        assertEquals("Not authorized", failure(() -> client().checkAuthLoginStatus(new JSONObject("{\"status\":3}"))));
        // With no sign-in, a real request to the backend ends as logged off.
        assertEquals("LoggedOff:Authentication required", failure(() -> client().getCategories()));
    }

    /** isTokenExpired and isProviderExpired: unset is not expired, a past date is, a future one is not. */
    @Test
    public void expiry() throws Exception {
        CyleVelClient client = client();
        SharedPreferences prefs = client.getPrefs();
        assertFalse(client.isTokenExpired());
        assertFalse(client.isProviderExpired());
        // One second in the past and one minute ahead, written in the same format the client
        // parses.
        String past = ApiUtils.getDateFormater().format(new Date(System.currentTimeMillis() - 1000));
        String future = ApiUtils.getDateFormater().format(new Date(System.currentTimeMillis() + 60000));
        client.setTokenExpiration(past);
        // provider_expires is written straight into the client's preferences, where
        // isProviderExpired reads it.
        prefs.edit().putString("provider_expires", past).commit();
        assertTrue(client.isTokenExpired());
        assertTrue(client.isProviderExpired());
        client.setTokenExpiration(future);
        // After this call isProviderExpired is false again, so the past value written above has
        // been replaced.
        client.generateExpirationDate();
        assertFalse(client.isTokenExpired());
        assertFalse(client.isProviderExpired());
    }

    /** getUrl appends user_id and the md5 hex of the token once signed in; setHost adds the scheme. */
    @Test
    public void authQuery() throws Exception {
        CyleVelClient client = client();
        client.setHost("production.example");
        assertEquals("http://production.example/service/user/stats", client.getUrl("/service/user/stats"));
        // After a user id and a token are set, getUrl appends them as the query.
        client.setUserId(7, CyleVelClient.PROVIDER_COUPCASH, new JSONObject());
        client.setToken("abc", null, null);
        assertEquals("http://production.example/service/user/stats?user_id=7&hash=900150983cd24fb0d6963f7d28e17f72",
                client.getUrl("/service/user/stats"));
        client.setHost("http://api.example");
        assertEquals("https://api.example/x?user_id=7&hash=900150983cd24fb0d6963f7d28e17f72", client.getUrl("/x"));
    }
}
