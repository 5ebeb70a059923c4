/*
 * Handles a Facebook sign-in button: a click shows the activity's sign-in dialog and fetches the
 * user's profile with email, logging in first if there is no session. The profile and access token
 * go to a UserFetchListener. Every failure and each successful fetch clear isFetching and call the
 * listener. The onThinking callbacks only log. The SimpleFacebook instance and the dialog both
 * come from the AuthenticatorActivity.
 */
package com.cylevel.android.facebook;

import android.util.Log;
import android.view.View;

import com.cylevel.android.ui.login.AuthenticatorActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class FBButtonLoginClickListener implements View.OnClickListener {

    /**
     * Exactly one of these methods is called for each fetch that reaches a result.
     */
    public interface UserFetchListener {
        void onFetchedUser(String accessToken, Profile profile);
        void onUserFetchError(String message);
    }

    private final AuthenticatorActivity context;
    final UserFetchListener listener;

    public FBButtonLoginClickListener(AuthenticatorActivity context, UserFetchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Set on click and cleared by every terminal callback; it stays true across a login that
     * succeeds and then moves on to fetchUser.
     */
    private boolean isFetching;

    /**
     * Requests the profile with the "email" field added, then hands the listener the session's
     * access token together with the profile.
     */
    final void fetchUser() {
        Profile.Properties properties = new Profile.Properties.Builder()
                .add("email")
                .build();
        log("Getting profile...");
        context.getSimpleFacebook().getProfile(properties, new OnProfileListener() {
            @Override
            public void onComplete(Profile profile) {
                log("Fetch user: onComplete(" + profile.getEmail() + ")");
                // Cleared before the listener runs, so the listener may start another fetch.
                isFetching = false;
                // The token is read from the static instance's current session, not from the
                // context's instance.
                listener.onFetchedUser(SimpleFacebook.getInstance().getSession().getAccessToken(), profile);
            }

            @Override
            public void onFail(String reason) {
                log("Fetch user: onFail(" + reason + ")");
                isFetching = false;
                listener.onUserFetchError(reason);
            }

            @Override
            public void onException(Throwable throwable) {
                log("Fetch user: onException(" + throwable.getMessage() + ")");
                isFetching = false;
                listener.onUserFetchError(throwable.getMessage());
            }

            @Override
            public void onThinking() {
                log("Fetch user: onThinking()");
            }
        });
    }

    /**
     * All flow steps log at verbose level under one tag, so the login-to-fetch sequence can be
     * followed in one filtered log.
     */
    final void log(String str) {
        Log.v("FBButtonLoginClick", str);
    }

    @Override
    public void onClick(View view) {
        // While a login or profile fetch is under way, a click returns here and does nothing;
        // each result clears isFetching so the user can tap again.
        if (isFetching) return;
        // The dialog appears before the session check, so it shows on both the direct fetch path
        // and the login path.
        context.showSignInDialog();
        isFetching = true;
        if (context.getSimpleFacebook().isLogin()) {
            fetchUser();
        } else {
            log("Logging in...");
            context.getSimpleFacebook().login(new OnLoginListener() {
                @Override
                public void onLogin() {
                    log("Login: onLogin()");
                    // isFetching stays true here, so a login success moves straight on to the
                    // profile fetch without letting in another click.
                    fetchUser();
                }

                @Override
                public void onNotAcceptingPermissions(Permission.Type type) {
                    log("Login: onNotAcceptingPermissions()");
                    isFetching = false;
                    // Refusing permissions ends the attempt and clears the guard so the user can
                    // tap again.
                    listener.onUserFetchError("You didn't accept " + type.name() + " permissions.");
                }

                @Override
                public void onThinking() {
                    log("Login: onThinking()");
                }

                @Override
                public void onFail(String reason) {
                    log("Login: onFail(" + reason + ")");
                    isFetching = false;
                    listener.onUserFetchError(reason);
                }

                @Override
                public void onException(Throwable throwable) {
                    log("Login: onException(" + throwable.getMessage() + ")");
                    isFetching = false;
                    listener.onUserFetchError(throwable.getMessage());
                }
            });
        }
    }

}
