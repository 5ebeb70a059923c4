// Stand-in for Google Play Services (com.google.android.gms:play-services-base): the library is not
// served from Maven Central, so it cannot be had here. Only the members the app uses.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** No stand-in error can be resolved by the user. */
    public boolean hasResolution() {
        return false;
    }
}
