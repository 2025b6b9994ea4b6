// Stand-in for the NELO2 crash-reporting SDK's static log entry point (called through an
// obfuscated name in the app). Records nothing outside: every report only goes to android.util.Log.
package com.nhncorp.nelo2.android;

import android.util.Log;

public final class NeloLog {
    private static final String TAG = "NELO2";

    private NeloLog() {
    }

    public static void error(String errorCode, String message) {
        Log.e(TAG, format(errorCode, message, null));
    }

    public static void error(String errorCode, String message, String location) {
        Log.e(TAG, format(errorCode, message, location));
    }

    public static void error(Throwable error, String errorCode, String message) {
        Log.e(TAG, format(errorCode, message, null), error);
    }

    public static void error(Throwable error, String errorCode, String message, String location) {
        Log.e(TAG, format(errorCode, message, location), error);
    }

    /** A failure the caller cannot go on from (a dead thread, an unreadable reply). */
    public static void fatal(String errorCode, String message) {
        Log.e(TAG, "FATAL " + format(errorCode, message, null));
    }

    private static String format(String errorCode, String message, String location) {
        return "[" + errorCode + "] " + message + (location == null ? "" : " @ " + location);
    }
}
