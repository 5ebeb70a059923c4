// Stand-in for Google Play Services (com.google.android.gms:play-services-auth): the library is not
// served from Maven Central, so it cannot be had here.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
