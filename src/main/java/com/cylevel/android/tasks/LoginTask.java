/*
 * Signs the user in through the API client by one of three routes, chosen by the constructor that
 * built the task: Google Plus account creation, Facebook account creation with a token, or
 * username and password login. doInBackground makes the one call and posts any exception message
 * to the listener through mHandler. onPostExecute then dismisses the dialog and reports whether
 * the client is now authenticated.
 */
package com.cylevel.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;
import com.cylevel.android.ui.login.AuthenticatorActivity;
import com.sromku.simple.fb.entities.Profile;

public class LoginTask extends AsyncTask<Void, Void, Void> {

    private final Activity mContext;
    private final Handler mHandler;
    final OnCompleteListener mListener;
    private String mUsername;
    private String mPassword;
    private MaterialDialog mDialog;
    private AuthenticatorActivity.PlusUser mPlusUser;
    private Profile mFacebookUser;
    private String mFacebookToken;

    private LoginTask(Activity context, OnCompleteListener listener) {
        mContext = context;
        mListener = listener;
        // The Handler binds to the Looper of the constructing thread, so the task must be built on
        // a thread that has one, such as the UI thread, where onLoginError is then delivered.
        mHandler = new Handler();
    }

    public LoginTask(Activity context,
                     String username,
                     String password,
                     OnCompleteListener listener) {
        this(context, listener);
        mUsername = username;
        mPassword = password;
        // The password route builds and shows its own progress dialog at construction, while the
        // other two routes reuse the activity's dialog from getDialog().
        mDialog = new MaterialDialog.Builder(context)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public LoginTask(AuthenticatorActivity context,
                    AuthenticatorActivity.PlusUser user,
                    OnCompleteListener listener) {
        this(context, listener);
        mPlusUser = user;
        mDialog = context.getDialog();
    }

    public LoginTask(AuthenticatorActivity context,
                     Profile facebookUser,
                     OnCompleteListener listener,
                     String token) {
        this(context, listener);
        mFacebookUser = facebookUser;
        mFacebookToken = token;
        mDialog = context.getDialog();
    }

    @Override
    protected Void doInBackground(Void... params) {
        CyleVelClient client = App.get(mContext).getClient();
        try {
            // The sources are checked in this order and the first non-null one wins. When none is
            // set, no call is made and the result depends on the client's existing state.
            if (mPlusUser != null) {
                client.createUser(mPlusUser);
            } else if (mFacebookUser != null) {
                client.createUser(mFacebookUser, mFacebookToken);
            } else if (mUsername != null) {
                client.login(mUsername, mPassword);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null)
                        mListener.onLoginError(e.getMessage());
                }
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mDialog.dismiss();
        // Success is read from isAuthenticated() rather than from whether an exception occurred,
        // and this step also runs after a failure. A login that throws therefore produces
        // onLoginError(message) and then onLoggedIn with the client's state.
        if (mListener != null)
            mListener.onLoggedIn(App.get(mContext).getClient().isAuthenticated());
    }

    public static interface OnCompleteListener {

        public void onLoggedIn(boolean success);

        public void onLoginError(String message);
    }
}
