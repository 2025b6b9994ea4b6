/*
 * Callback run when an animated rotation settles on its target angle.
 */
package com.naver.android.view.rotatableview;

public interface RotateEndListener {
    void onRotateEnd();
}
