// Stand-in for Google Play Services (com.google.android.gms:play-services-base): the library is not
// served from Maven Central, so it cannot be had here.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
