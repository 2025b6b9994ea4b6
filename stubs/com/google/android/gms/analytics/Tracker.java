// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics is not
// served on Maven Central; the app called it through an obfuscated name). Sends nothing: hits are
// only written to android.util.Log at verbose level.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, ?> hit) {
        Log.v(TAG, "screen=" + screenName + " hit=" + hit);
    }
}
