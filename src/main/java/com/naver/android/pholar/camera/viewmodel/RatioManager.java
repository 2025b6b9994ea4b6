package com.naver.android.pholar.camera.viewmodel;

import android.graphics.Rect;

/**
 * The capture frames inside the preview area, each centred: 0 is the 1:1 square, 1 is 3:4 (device
 * upright) and 2 is 4:3 (device turned sideways, the same screen area as 3:4 holding a landscape
 * photo).
 */
public class RatioManager {
    private final Rect rect11;
    private final Rect rect34;
    private int currentIndex;

    public RatioManager(int previewWidth, int previewHeight) {
        int squareTop = (previewHeight - previewWidth) / 2;
        rect11 = new Rect(0, squareTop, previewWidth, squareTop + previewWidth);
        int height34 = Math.min(previewHeight, previewWidth * 4 / 3);
        int top34 = (previewHeight - height34) / 2;
        rect34 = new Rect(0, top34, previewWidth, top34 + height34);
    }

    public void setCurrentRect(int index) {
        currentIndex = index;
    }

    public Rect getCurrentRect() {
        return currentIndex == 0 ? rect11 : rect34;
    }

    public Rect getRect_3_4() {
        return rect34;
    }

    public boolean is34Ratio() {
        return currentIndex == 1;
    }

    public boolean is43Ratio() {
        return currentIndex == 2;
    }

    /** "1:1", "3:4" or "4:3". */
    public String getCurrentRatio() {
        switch (currentIndex) {
            case 1:
                return "3:4";
            case 2:
                return "4:3";
            default:
                return "1:1";
        }
    }
}
