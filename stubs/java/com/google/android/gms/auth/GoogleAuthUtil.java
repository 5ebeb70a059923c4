// Stand-in for Google Play Services (com.google.android.gms:play-services-auth): the library is not
// served from Maven Central, so it cannot be had here. The token is an opaque value made on the
// device for a Google account the device holds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return UUID.randomUUID().toString();
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
