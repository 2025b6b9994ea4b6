/*
 * Supplies the display rotation and a compensation value, both as ints.
 */
package com.naver.android.pholar.camera.ui;

/**
 * 방향성을 위한
 */
public interface OrientationSource {
    int getDisplayRotation();

    int getCompensation();
}
