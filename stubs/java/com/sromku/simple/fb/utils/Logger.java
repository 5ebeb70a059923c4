// Stand-in for simple-facebook (com.sromku.simple.fb): the library is not served from Maven
// Central, so it cannot be had here.
package com.sromku.simple.fb.utils;

public class Logger {

    public static boolean DEBUG_WITH_STACKTRACE = false;
}
