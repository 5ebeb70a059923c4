/*
 * Runs a user registration call off the main thread behind a non-cancelable progress dialog, then
 * reports to a listener. The dialog is built in the constructor, shown by a Handler post from
 * doInBackground, and dismissed in onPostExecute. A failed createUser call posts onRegisterError,
 * and onRegistered still follows with the client's current authentication state.
 */
package com.cylevel.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylevel.android.App;
import com.cylevel.android.R;
import com.cylevel.android.api.client.CyleVelClient;

import org.json.JSONObject;

public class RegisterTask extends AsyncTask<Void, Void, Void> {

    final OnCompleteListener mListener;
    final MaterialDialog mDialog;
    private final Handler mHandler;
    private final JSONObject mParams;
    private final String mEmail;
    private final Activity mContext;

    public RegisterTask(Activity context, String email, JSONObject params, OnCompleteListener listener) {
        mContext = context;
        mListener = listener;
        // Binds to the constructing thread's looper, so the posts from doInBackground run on the
        // thread that created the task.
        mHandler = new Handler();
        mDialog = new MaterialDialog.Builder(context)
                .content(R.string.registering_please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
        mEmail = email;
        mParams = params;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // doInBackground runs off the main thread, so showing the dialog is posted back rather
        // than called directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
        final CyleVelClient client = App.get(mContext).getClient();
        try {
            client.createUser(mEmail, CyleVelClient.PROVIDER_COUPCASH, mParams);
        } catch (final Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null)
                        mListener.onRegisterError(e.getMessage());
                }
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mDialog.dismiss();
        // This runs after an error as well, so a listener can receive both onRegisterError and
        // onRegistered.
        if (mListener != null)
            mListener.onRegistered(App.get(mContext).getClient().isAuthenticated());
    }

    public static interface OnCompleteListener {
        void onRegistered(boolean success);

        void onRegisterError(String message);
    }
}
