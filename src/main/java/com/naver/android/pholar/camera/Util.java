package com.naver.android.pholar.camera;

import android.view.OrientationEventListener;

/**
 * Camera helpers.
 */
public class Util {
    /** Degrees past the 45-degree boundary before the rounded orientation changes. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270. The previous value is kept until the
     * device is turned clearly past the halfway point, so it does not flicker at 45 degrees.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
