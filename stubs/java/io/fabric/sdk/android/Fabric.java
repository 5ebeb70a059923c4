// Stand-in for Fabric (io.fabric.sdk.android:fabric): the library is not served from Maven
// Central, so it cannot be had here. It does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {}

    public static void with(Context context, Object... kits) {}
}
