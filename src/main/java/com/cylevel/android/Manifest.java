/*
 * Exposes the C2D_MESSAGE permission name as a plain string constant.
 */
package com.cylevel.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.cylevel.android.gcm.permission.C2D_MESSAGE";
    }
}
