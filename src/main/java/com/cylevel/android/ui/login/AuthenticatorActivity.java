/*
 * One progress dialog, built hidden in onCreate, is shared by the Google+ and Facebook flows; each
 * failure path dismisses it and shows an error through showError. The Google+ client is made on
 * the first tap, reused on later taps and disconnected in onDestroy. onActivityResult sends the
 * sign-up request code to the subclass and every other code to SimpleFacebook, which completes the
 * Facebook flow. The password reset runs a blocking client call on a new thread and reports back
 * on the UI thread, and the server picker appears only when App allows switching.
 */
package com.cylevel.android.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.adapters.ServerSpinnerAdapter;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.facebook.FBButtonLoginClickListener;
import com.cylevel.android.tasks.LoginTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

/**
 * The sign-in screen: email and password, registration, password reset, Google+ and Facebook.
 * Each provider's result is handed to the subclass through onShouldLogin: PROVIDER_GOOGLE with a
 * Google+ user, PROVIDER_FACEBOOK with a Facebook profile and its token, and PROVIDER_COUPCASH for
 * an email account that is already signed in. The email login itself reports straight to the
 * subclass's LoginTask listener.
 */
public abstract class AuthenticatorActivity extends AppCompatActivity implements LoginTask.OnCompleteListener {

    /**
     * The signed-in Google+ account: its email and profile.
     */
    public static class PlusUser {

        /**
         * The account name that Plus.AccountApi gives for the connected client.
         */
        private final String mEmail;
        private final Person mPerson;

        public PlusUser(String email, Person person) {
            mEmail = email;
            mPerson = person;
        }

        public String getEmail() {
            return mEmail;
        }

        public Person getPerson() {
            return mPerson;
        }
    }

    /**
     * Tells the sign-up result apart from the Facebook results in onActivityResult.
     */
    private static final int SIGN_UP_REQUEST = 7000;

    /**
     * Built once in onCreate, so getDialog and showSignInDialog need onCreate to have run first.
     */
    private MaterialDialog mDialog;
    private SimpleFacebook mSimpleFacebook;
    /**
     * Null until the first Google tap, after which the same client is reused.
     */
    private GoogleApiClient mPlusClient;

    /**
     * data and accessToken are null for PROVIDER_COUPCASH; accessToken is null for PROVIDER_GOOGLE
     * and holds the Facebook token for PROVIDER_FACEBOOK.
     */
    protected abstract void onShouldLogin(int provider, Object data, String accessToken);

    /**
     * Static, so callers outside this activity can show the same error dialog for any activity.
     */
    public static void showError(Activity activity, String message) {
        new MaterialDialog.Builder(activity)
                .title(R.string.error)
                .content(message)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * The progress dialog of the Google+ and Facebook sign-ins; LoginTask dismisses it.
     */
    public MaterialDialog getDialog() {
        return mDialog;
    }

    public void showSignInDialog() {
        mDialog.show();
    }

    public SimpleFacebook getSimpleFacebook() {
        return mSimpleFacebook;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        // build() rather than show(), so the dialog stays hidden until a Google or Facebook
        // attempt starts.
        mDialog = new MaterialDialog.Builder(this)
                .content(R.string.signing_in)
                .progress(true, 0)
                .cancelable(false)
                .build();

        findViewById(R.id.login_coupcash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.register_coupcash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AuthenticatorActivity.this, SignUpActivity.class), SIGN_UP_REQUEST);
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        findViewById(R.id.login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithGoogle();
            }
        });
        hookupFacebookButton();

        // Test accounts may pick the server; App.logout keeps their email for this.
        final Spinner servers = (Spinner) findViewById(R.id.server);
        // Spinner positions double as server indexes: getHostIndex picks the starting row, and
        // setServer receives the row the user picks.
        if (App.get(this).canSwitchServers()) {
            ServerSpinnerAdapter adapter = new ServerSpinnerAdapter(this);
            adapter.addAll(getResources().getStringArray(R.array.server_names));
            servers.setAdapter(adapter);
            servers.setSelection(App.get(this).getHostIndex());
            servers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    App.get(AuthenticatorActivity.this).setServer(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            // GONE rather than empty, so the hidden picker takes no space in the layout.
            servers.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on each resume, so the instance is bound to the activity that is now in
        // front.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // Only a client made by a Google tap exists to disconnect.
        if (mPlusClient != null) mPlusClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code comes only from the sign-up launch above.
        if (requestCode == SIGN_UP_REQUEST) {
            // SignUpActivity answers RESULT_OK once the new account is signed in.
            if (resultCode == RESULT_OK) onShouldLogin(CyleVelClient.PROVIDER_COUPCASH, null, null);
        } else {
            // Every other request code is handed to SimpleFacebook, which is where the Facebook
            // login's result arrives.
            mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void signIn() {
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        // The email is trimmed but the password is sent as typed, spaces included. For "  " the
        // field counts as empty.
        final String email = username.getText().toString().trim();
        // An empty email returns before the password is checked, so at most one field shows an
        // error per tap.
        if (email.isEmpty()) {
            username.setError(getString(R.string.error_field_required));
            return;
        }
        if (password.getText().length() == 0) {
            password.setError(getString(R.string.error_field_required));
            return;
        }
        // The activity is both the context and the completion listener, so the email result
        // reaches the subclass's LoginTask listener.
        new LoginTask(this, email, password.getText().toString(), this).execute();
    }

    /**
     * Sends a reset link to the email typed in the email field.
     */
    private void resetPassword() {
        // Reads the same email field as signIn, so the user types the address there before asking
        // for a reset.
        final EditText username = (EditText) findViewById(R.id.username);
        final String email = username.getText().toString().trim();
        if (email.isEmpty()) {
            username.setError(getString(R.string.signin_reset_needs_email));
            return;
        }
        final MaterialDialog progress = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The exception is copied into a final local, because the UI-thread Runnable can
                // only capture final values.
                Exception error = null;
                try {
                    // A blocking network call, which is why it runs on its own thread.
                    App.get(AuthenticatorActivity.this).getClient().resetPassword(email);
                } catch (Exception e) {
                    error = e;
                }
                final Exception result = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (result != null) {
                            showError(AuthenticatorActivity.this, result.getMessage());
                        } else {
                            new MaterialDialog.Builder(AuthenticatorActivity.this)
                                    .title(R.string.signin_reset_title)
                                    .content(getString(R.string.signin_reset_sent, email))
                                    .positiveText(android.R.string.ok)
                                    .show();
                        }
                    }
                });
            }
        }).start();
    }

    private void signInWithGoogle() {
        // Shown before connecting; a connection failure dismisses it, and on success it is left
        // for LoginTask.
        showSignInDialog();
        if (mPlusClient == null) {
            mPlusClient = new GoogleApiClient.Builder(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            onPlusConnected();
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            // A failed connect shows the error code in the message and leaves the
                            // client in place for a later tap.
                            mDialog.dismiss();
                            showError(AuthenticatorActivity.this,
                                    getString(R.string.signin_google_failed, result.getErrorCode()));
                        }
                    })
                    .build();
        }
        // A client still connected from an earlier attempt reports no new connection.
        if (mPlusClient.isConnected()) onPlusConnected();
        else mPlusClient.connect();
    }

    private void onPlusConnected() {
        // Reads the account name and the current person from the connected client, so it must run
        // only after onConnected or while isConnected.
        PlusUser user = new PlusUser(Plus.AccountApi.getAccountName(mPlusClient),
                Plus.PeopleApi.getCurrentPerson(mPlusClient));
        onShouldLogin(CyleVelClient.PROVIDER_GOOGLE, user, null);
    }

    private void hookupFacebookButton() {
        // FBButtonLoginClickListener runs the Facebook flow; only its outcome comes back through
        // these two callbacks.
        findViewById(R.id.login_facebook).setOnClickListener(new FBButtonLoginClickListener(this,
                new FBButtonLoginClickListener.UserFetchListener() {
                    @Override
                    public void onFetchedUser(String accessToken, Profile profile) {
                        onShouldLogin(CyleVelClient.PROVIDER_FACEBOOK, profile, accessToken);
                    }

                    @Override
                    public void onUserFetchError(String message) {
                        // The error path closes the shared dialog before showing the message; the
                        // success path leaves it to the subclass flow.
                        mDialog.dismiss();
                        showError(AuthenticatorActivity.this, message);
                    }
                }));
    }
}
