// Stand-in for Google Play Services (com.google.android.gms:play-services-location): the library is
// not served from Maven Central, so it cannot be had here.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
