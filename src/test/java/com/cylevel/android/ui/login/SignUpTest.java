/*
 * Tests SignUpActivity in two ways: a full registration started for a result from SignInActivity,
 * and validateFields' error message for each field. The registration test also reads the new
 * user's stored gender straight out of the backend server by reflection, using read. Field errors
 * are read from EditText.getError through error, where null means the field has no error set.
 */
package com.cylevel.android.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.cylevel.android.AppTestBase;
import com.cylevel.android.R;
import com.cylevel.android.ui.welcome.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestBase {

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Sets the five fields that every case touches, leaving zip code and gender alone.
     */
    private static void fill(Activity a, String email, String password, String confirm, String first, String last) {
        field(a, R.id.register_email_edit).setText(email);
        field(a, R.id.login_password_edit).setText(password);
        field(a, R.id.register_password_confirm_edit).setText(confirm);
        field(a, R.id.register_first_name_edit).setText(first);
        field(a, R.id.register_last_name_edit).setText(last);
    }

    /**
     * Returns null when the field has no error, and the error as a String otherwise.
     */
    private static String error(Activity a, int id) {
        CharSequence error = field(a, id).getError();
        return error == null ? null : error.toString();
    }

    /**
     * getDeclaredField looks only at the exact runtime class, so a field inherited from a
     * superclass throws NoSuchFieldException; setAccessible lets private fields be read.
     */
    private static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Register from the sign-in screen; a taken email shows the server's error, a new one signs in. */
    @Test
    public void signUp() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.register_coupcash).performClick();
        // Started for a result, so SignUpActivity's result must later be handed back to signIn by
        // hand.
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        // Built from the intent SignInActivity sent, as the system would.
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class, request.intent).setup().get();

        fill(a, "alice@example.com", "newpass1", "newpass1", "Carol", "Smith");
        a.findViewById(R.id.register_button).performClick();
        assertEquals("Email has already been taken", SignInTest.dialogText("Error"));
        // A server-side rejection keeps the form open.
        assertFalse(a.isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        field(a, R.id.register_email_edit).setText("carol@example.com");
        // The second attempt also fills the zip code and picks the first gender entry.
        field(a, R.id.register_zipcode_edit).setText("62701");
        ((Spinner) a.findViewById(R.id.register_gender_spinner)).setSelection(0);
        a.findViewById(R.id.register_button).performClick();
        waitFor(a::isFinishing);
        // The result that SignInActivity acts on once it is delivered.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(client().isAuthenticated());
        client().getUserStats();
        // Female, the first gender choice, is sent as 0; no endpoint reports it, so the store is read.
        Object user = ((Map<?, ?>) read(read(server, "mStore"), "mUsers")).get(app.getSharedPreferences("[cylevel_api]", 0).getLong("user_id", 0));
        // The user record is looked up in the server's mUsers map under the user_id saved in
        // "[cylevel_api]"; optInt's default of -1 makes a missing gender fail.
        assertEquals(0, ((JSONObject) read(user, "profile")).optInt("gender", -1));

        // Delivered through the shadow, and this result must make SignInActivity go on to
        // WelcomeActivity.
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** SignUpActivity.validateFields: each field's error branch, trimming, and single-field checks. */
    @Test
    public void validateFields() {
        // Built without an intent, since only local validation is exercised.
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String required = a.getString(R.string.error_field_required);

        // A whitespace-only email gets the invalid-email message rather than "required", and a
        // first name of a single space counts as empty, which shows the input is trimmed.
        fill(a, "  ", "", "", " ", "");
        // The button runs the full check, and a failure keeps the activity open.
        a.findViewById(R.id.register_button).performClick();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.message_email_invalid), error(a, R.id.register_email_edit));
        assertEquals(required, error(a, R.id.login_password_edit));
        assertEquals(required, error(a, R.id.register_password_confirm_edit));
        assertEquals(required, error(a, R.id.register_first_name_edit));
        assertEquals(required, error(a, R.id.register_last_name_edit));

        // "carol@example" lacks a dot in its domain and is invalid; "12345 " trims to 5 characters
        // and gets the minimum-length message; "123456" differs from the password and gets the
        // mismatch message.
        fill(a, "carol@example", "12345 ", "123456", "Carol", "Smith");
        assertFalse(a.validateFields(-1));
        assertEquals(a.getString(R.string.message_email_invalid), error(a, R.id.register_email_edit));
        assertEquals(a.getString(R.string.message_password_min_length), error(a, R.id.login_password_edit));
        assertEquals(a.getString(R.string.message_password_mismatch), error(a, R.id.register_password_confirm_edit));
        // Validating again clears the first-name error that was set at the previous step.
        assertNull(error(a, R.id.register_first_name_edit));

        fill(a, " carol@example.com ", " secret1 ", "secret1", "Carol", "");
        // Index 2 checks the password alone: " secret1 " trims to 7 characters and passes. The
        // email's error is stale, left over from the last full check.
        assertTrue(a.validateFields(2));
        assertNull(error(a, R.id.login_password_edit));
        assertEquals(a.getString(R.string.message_email_invalid), error(a, R.id.register_email_edit));
        assertFalse(a.validateFields(-1));
        assertNull(error(a, R.id.register_email_edit));
        assertNull(error(a, R.id.register_password_confirm_edit));
        assertEquals(required, error(a, R.id.register_last_name_edit));
    }
}
