// Stand-in for the NPUSH push SDK's FcmLogger (not served by any registry). Writes to android.util.Log.
package com.navercorp.npush;

import android.util.Log;

public final class FcmLogger {
    private static final String TAG = "NPUSH";

    private FcmLogger() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
