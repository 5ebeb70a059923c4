package com.cylevel.android.silklegacy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Silk {

    private Silk() {
    }

    /**
     * True when the device has a connected network. It does not check that the server answers.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
