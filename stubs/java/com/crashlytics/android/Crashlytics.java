// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): the library is not served
// from Maven Central, so it cannot be had here. It does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
