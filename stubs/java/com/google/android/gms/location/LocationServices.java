// Stand-in for Google Play Services (com.google.android.gms:play-services-location): the library is
// not served from Maven Central, so it cannot be had here.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {}
}
