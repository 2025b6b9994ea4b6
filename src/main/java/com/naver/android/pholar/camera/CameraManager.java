package com.naver.android.pholar.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

/**
 * Opens the device camera for the camera screen and reports camera errors to it.
 */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();

    private final CameraErrorCallback errorCallback = new CameraErrorCallback();

    public static CameraManager instance() {
        return instance;
    }

    public void setCameraActivity(CameraActivity activity) {
        errorCallback.setCameraActivity(activity);
    }

    /** Fails when a device policy disables the camera or the camera cannot be opened. */
    public Camera cameraOpen(Context context, int cameraId) throws CameraHardwareException, CameraDisabledException {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
        try {
            Camera camera = Camera.open(cameraId);
            camera.setErrorCallback(errorCallback);
            return camera;
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
    }
}
