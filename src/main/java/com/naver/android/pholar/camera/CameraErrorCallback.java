/*
 * Camera error listener that logs the numeric error code and, once an activity is attached through
 * setCameraActivity, asks that activity to close via cameraErrorFinish; before an activity is
 * attached it only logs.
 */
package com.naver.android.pholar.camera;

import com.naver.android.pholar.common.Logger;

public class CameraErrorCallback implements android.hardware.Camera.ErrorCallback {
  private static final String TAG = "CameraErrorCallback";

  private CameraActivity cameraActivity = null;

  @Override
  public void onError(int error, android.hardware.Camera camera) {
    Logger.logError(TAG, "Got camera error callback. error=" + error);
    if (cameraActivity != null) {
      cameraActivity.cameraErrorFinish();
    }
  }

  public void setCameraActivity(CameraActivity cameraActivity) {
    this.cameraActivity = cameraActivity;
  }
}
