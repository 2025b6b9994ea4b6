// Stand-in for the IGAWorks adbrix ads-analytics SDK's IgawAdbrix (not served by any registry).
// Does nothing.
package com.igaworks.adbrix;

public final class IgawAdbrix {
    private IgawAdbrix() {
    }

    /** Would report a retention activity; the stand-in drops it. */
    public static void retention(String activityName) {
    }
}
