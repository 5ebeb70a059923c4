// Stand-in for Google Play Services (com.google.android.gms:play-services-plus): the library is not
// served from Maven Central, so it cannot be had here. The account is the device's first Google
// account (AccountManager type "com.google"); clearing or revoking it just disconnects.
package com.google.android.gms.plus;

import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Account {

    Account() {}

    public void clearDefaultAccount(GoogleApiClient client) {
        client.disconnect();
    }

    /** The device Google account's name (its email), or null when the device has none. */
    public String getAccountName(GoogleApiClient client) {
        android.accounts.Account[] accounts =
                AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        client.disconnect();
        return new PendingResult<>(new Status(0));
    }
}
