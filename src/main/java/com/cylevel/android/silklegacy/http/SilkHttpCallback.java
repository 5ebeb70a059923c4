package com.cylevel.android.silklegacy.http;

/**
 * Result of SilkHttpClient.getAsync. Both methods run on the UI thread.
 */
public interface SilkHttpCallback {

    void onComplete(SilkHttpResponse response);

    void onError(Exception e);
}
