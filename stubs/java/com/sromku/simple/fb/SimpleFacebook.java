// Stand-in for simple-facebook (com.sromku.simple.fb): the library is not served from Maven
// Central, so it cannot be had here. Login always succeeds for a local profile made from the
// device's first account (or a fixed local one when there is none), with an access token made on
// the device. Nothing goes over the network; every listener is called on the main thread.
package com.sromku.simple.fb;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Story;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.UUID;

public class SimpleFacebook {

    public static class Session {

        private final String mAccessToken;

        Session(String accessToken) {
            mAccessToken = accessToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }
    }

    private static final String NOT_LOGGED_IN = "You are not logged in";

    private static SimpleFacebook sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private Session mSession;
    private Profile mProfile;

    private SimpleFacebook() {}

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {}

    public static synchronized SimpleFacebook getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleFacebook();
        }
        return sInstance;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        SimpleFacebook instance = getInstance();
        instance.mActivity = activity;
        return instance;
    }

    public boolean isLogin() {
        return mSession != null;
    }

    /** Null when not logged in. */
    public Session getSession() {
        return mSession;
    }

    public void login(final OnLoginListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSession == null) {
                    mProfile = makeLocalProfile();
                    mSession = new Session(UUID.randomUUID().toString());
                }
                listener.onLogin();
            }
        });
    }

    public void logout(final OnLogoutListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSession = null;
                mProfile = null;
                listener.onLogout();
            }
        });
    }

    public void getProfile(Profile.Properties properties, final OnProfileListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onThinking();
                if (mSession == null) {
                    listener.onFail(NOT_LOGGED_IN);
                } else {
                    listener.onComplete(mProfile);
                }
            }
        });
    }

    public void publish(Story story, final OnPublishListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onThinking();
                if (mSession == null) {
                    listener.onFail(NOT_LOGGED_IN);
                } else {
                    listener.onComplete(mProfile.getId() + "_" + UUID.randomUUID());
                }
            }
        });
    }

    /** No login screen is ever started, so there is no result to take. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    /**
     * The email is the name of the device's first account; the id is derived from it, and the
     * first name is the part before '@' (up to the first '.'), capitalised.
     */
    private Profile makeLocalProfile() {
        Account[] accounts = mActivity != null ? AccountManager.get(mActivity).getAccounts() : new Account[0];
        String email = accounts.length > 0 ? accounts[0].name : "user@localhost";
        String local = email.split("@")[0].split("\\.")[0];
        String firstName = Character.toUpperCase(local.charAt(0)) + local.substring(1);
        return new Profile(UUID.nameUUIDFromBytes(email.getBytes()).toString(), email, firstName);
    }
}
