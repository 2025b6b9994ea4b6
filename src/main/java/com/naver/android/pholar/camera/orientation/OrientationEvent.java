package com.naver.android.pholar.camera.orientation;

/**
 * The device orientation last reported by the camera screen, rounded to 0, 90, 180 or 270, shared
 * by the controls that turn with it.
 */
public class OrientationEvent {
    private static int currentOrientation = 0;

    public static int getCurrentOrientation() {
        return currentOrientation;
    }

    public static void setCurrentOrientation(int orientation) {
        currentOrientation = orientation;
    }
}
