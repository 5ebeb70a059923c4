/*
 * Runs the sign-in screen: it shows a hint when opened through a data URI whose host is coupon or
 * location, starts a LoginTask for the provider handed to onShouldLogin, and on success moves on
 * to either the main or the welcome screen. The incoming intent data is passed on to the next
 * activity, so the link that opened sign-in is kept after login.
 */
package com.cylevel.android.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.tasks.LoginTask;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.welcome.WelcomeActivity;
import com.sromku.simple.fb.entities.Profile;

public class SignInActivity extends AuthenticatorActivity implements LoginTask.OnCompleteListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView message = (TextView) findViewById(android.R.id.message);
        // The hint stays hidden unless the incoming URI host is exactly coupon or location; any
        // other host, a null host or no data at all leaves it hidden.
        message.setVisibility(View.GONE);

        if (getIntent().getData() != null) {
            final Uri uri = getIntent().getData();

            if (uri.getHost() != null) {
                if (uri.getHost().equals("coupon")) {
                    message.setVisibility(View.VISIBLE);
                    message.setText(R.string.login_registration_please_coupon);
                } else if (uri.getHost().equals("location")) {
                    message.setVisibility(View.VISIBLE);
                    message.setText(R.string.login_registration_please_location);
                }
            }
        }
    }

    @Override
    public final void onLoggedIn(boolean success) {
        // On failure nothing is done here and the sign-in screen stays open.
        if (success) {
            finish();

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Goes to the welcome screen until the showed_welcome preference is true (false when
            // never stored), and forwards the original intent data to whichever screen opens.
            startActivity(new Intent(
                    this,
                    preferences.getBoolean("showed_welcome", false) ? MainActivity.class : WelcomeActivity.class)
                    .setData(getIntent().getData()));
        }
    }

    @Override
    public final void onLoginError(final String message) {
        showError(this, message);
    }

    @Override
    protected void onShouldLogin(final int provider, final Object data, final String accessToken) {
        // 1: Google+ user, 2: Facebook profile
        if (provider == CyleVelClient.PROVIDER_GOOGLE) {
            new LoginTask(this, (AuthenticatorActivity.PlusUser) data, this).execute();
        } else if (provider == CyleVelClient.PROVIDER_FACEBOOK) {
            new LoginTask(this, (Profile) data, this, accessToken).execute();
        } else {
            // Any provider other than Google or Facebook skips the LoginTask and is treated as a
            // successful login.
            onLoggedIn(true);
        }
    }
}
