/*
 * Checked exception that wraps the underlying Throwable as its cause.
 */
package com.naver.android.pholar.camera;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
