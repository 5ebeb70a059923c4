// Stand-in for Google Play Services (com.google.android.gms:play-services-base): the library is not
// served from Maven Central, so it cannot be had here. An Api only names an API added to a client.
package com.google.android.gms.common.api;

public class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
