// Stand-in for the ACE statistics SDK's AceClient (not served by any registry).
// Sends nothing: each call is only written to android.util.Log at verbose level.
package com.nhncorp.nstatlog.ace;

import android.util.Log;

public class AceClient {
    private static final String TAG = "AceClient";

    private final String serviceName;
    private final String collectorUrl;

    public AceClient(String serviceName, String collectorUrl) {
        this.serviceName = serviceName;
        this.collectorUrl = collectorUrl;
    }

    public void sendClick(String screen, String category, String action, String extra) {
        Log.v(TAG, serviceName + " click " + screen + "/" + category + "/" + action + " " + extra);
    }

    public void sendEvent(String eventName) {
        Log.v(TAG, serviceName + " event " + eventName);
    }
}
