/*
 * Holds the camera handling shared by the photo and video modules. init builds the preview view,
 * puts it into the screen and wires the shutter, switch, flash and exposure controls. Resuming
 * opens the camera and pausing closes it. The preview starts only once both the camera is open and
 * the preview surface is ready; openCamera and onSurfaceReady each check for the other, so
 * whichever comes second starts it. mCameraDevice is null whenever the camera is closed, and every
 * control checks it before touching the hardware.
 */
package com.naver.android.pholar.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.naver.android.pholar.common.Logger;

import java.io.IOException;
import java.util.List;

/**
 * What the photo and video modules share: the preview view, opening and releasing the camera
 * (android.hardware.Camera), switching between cameras, flash, exposure and the shutter button.
 */
public abstract class BaseCameraModule implements CameraModule, ShutterButton.OnShutterButtonListener,
        CameraScreenNail.SurfaceListener {
    private static final String TAG = "CameraModule";

    protected CameraActivity mActivity;
    protected ComboPreferences mPreferences;
    protected CameraScreenNail mScreenNail;
    /**
     * Null while no camera is open; closeCamera resets it and openCamera sets it only when opening
     * succeeds.
     */
    protected Camera mCameraDevice;
    /**
     * Index of the camera in use, from 0 up to one less than Camera.getNumberOfCameras().
     */
    protected int mCameraId;
    /**
     * Device orientation in degrees, set by onOrientationChanged and read by captureRotation.
     */
    protected int mOrientation;
    protected boolean mFlashOn;
    protected MediaSaveService mMediaSaveService;
    protected boolean mDone;
    /**
     * The preview surface from onSurfaceReady; null until it arrives.
     */
    private SurfaceTexture mSurface;

    @Override
    public void init(CameraActivity activity, View root) {
        mActivity = activity;
        mPreferences = new ComboPreferences(activity);
        mScreenNail = new CameraScreenNail(activity);
        // The module listens for the surface so it can start the preview once the surface exists.
        mScreenNail.setSurfaceListener(this);
        ((ViewGroup) root).addView(mScreenNail, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the preview beneath root's other children, so the controls draw on top. The
        // activity also keeps a reference to the same view.
        activity.mCameraScreenNail = mScreenNail;

        activity.getShutterButton().setOnShutterButtonListener(this);
        // With a single camera there is nothing to switch to, so the button is hidden.
        activity.getCameraSwitchButton().setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        activity.getCameraSwitchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        activity.getFlashView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled even while the camera is closed; openCamera applies it
                // through setUpParameters.
                mFlashOn = !mFlashOn;
                v.setSelected(mFlashOn);
                applyFlash();
            }
        });
        activity.getExposureSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made in openCamera, so only a user drag
                // changes exposure.
                if (fromUser && mCameraDevice != null) {
                    Camera.Parameters parameters = mCameraDevice.getParameters();
                    // The bar runs from 0 to the range, so it is shifted by the minimum: with min
                    // -3 and max 3 the bar goes 0 to 6, and progress 4 sets compensation 1.
                    parameters.setExposureCompensation(progress + parameters.getMinExposureCompensation());
                    mCameraDevice.setParameters(parameters);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Opens the camera and starts the preview; an unusable camera ends the screen. */
    protected void openCamera() {
        try {
            // On failure the screen is finished and the method returns, leaving mCameraDevice null
            // so nothing below touches it.
            mCameraDevice = CameraManager.instance().cameraOpen(mActivity, mCameraId);
        } catch (CameraHardwareException | CameraDisabledException e) {
            Logger.logError(TAG, "camera open failed: " + e);
            mActivity.cameraErrorFinish();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        // The front camera's angle is inverted because its image is mirrored: a sensor orientation
        // of 270 gives (360 - 270) % 360 = 90. The back camera uses its orientation as it is.
        mCameraDevice.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);

        Camera.Parameters parameters = mCameraDevice.getParameters();
        setUpParameters(parameters);
        mCameraDevice.setParameters(parameters);

        // A range of 0 means no exposure compensation (min = max), so the exposure controls are
        // hidden.
        int range = parameters.getMaxExposureCompensation() - parameters.getMinExposureCompensation();
        mActivity.getExposureLayout().setVisibility(range > 0 ? View.VISIBLE : View.GONE);
        mActivity.getExposureSeekBar().setMax(range);
        // Shows the current value on the bar: current 0 with min -2 puts the bar at 2.
        mActivity.getExposureSeekBar().setProgress(parameters.getExposureCompensation() - parameters.getMinExposureCompensation());
        // supportsFlash checks only the mode the current flag asks for (on or off), so visibility
        // follows that one mode.
        mActivity.getFlashView().setVisibility(supportsFlash(parameters) ? View.VISIBLE : View.GONE);

        // Without a surface yet, onSurfaceReady starts the preview later.
        if (mSurface != null) {
            startPreview();
        }
    }

    /** Subclasses pick their sizes; the base only applies the flash state. */
    protected void setUpParameters(Camera.Parameters parameters) {
        if (supportsFlash(parameters)) {
            parameters.setFlashMode(flashMode());
        }
    }

    protected String flashMode() {
        return mFlashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
    }

    private boolean supportsFlash(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null on a camera with no flash, so the null check counts
        // as unsupported.
        return modes != null && modes.contains(flashMode());
    }

    private void applyFlash() {
        if (mCameraDevice != null) {
            Camera.Parameters parameters = mCameraDevice.getParameters();
            if (supportsFlash(parameters)) {
                parameters.setFlashMode(flashMode());
                mCameraDevice.setParameters(parameters);
            }
        }
    }

    protected void startPreview() {
        try {
            // A failure here is only logged; the camera stays open with no preview and the screen
            // is not finished.
            mCameraDevice.setPreviewTexture(mSurface);
            mCameraDevice.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.logError(TAG, "preview failed: " + e);
        }
    }

    protected void closeCamera() {
        if (mCameraDevice != null) {
            // The preview is stopped before release, and null marks the camera closed for the
            // other methods.
            mCameraDevice.stopPreview();
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }

    protected void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        closeCamera();
        // Steps through the cameras in a cycle: with two cameras the id goes 0, 1, 0.
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        // The preview is hidden during the switch and fades back in after a 50 ms delay, so the
        // old camera's last frame is not seen.
        mScreenNail.setAlpha(0f);
        openCamera();
        mScreenNail.animate().alpha(1f).setStartDelay(50).start();
    }

    protected boolean isFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Rotation to apply to a captured frame so it stands upright for the device orientation. */
    protected int captureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: orientation 270 with device at 90 gives (270 - 90 + 360) % 360 = 180.
            // Adding 360 keeps the result non-negative, since Java's % can return a negative
            // number.
            return (info.orientation - mOrientation + 360) % 360;
        }
        // Back camera: orientation 90 with device at 90 gives (90 + 90) % 360 = 180.
        return (info.orientation + mOrientation) % 360;
    }

    @Override
    public void onSurfaceReady(SurfaceTexture surface) {
        // Only starts the preview if the camera is already open; otherwise openCamera does it.
        mSurface = surface;
        if (mCameraDevice != null) {
            startPreview();
        }
    }

    @Override
    public void onMediaSaveServiceConnected(MediaSaveService service) {
        mMediaSaveService = service;
    }

    @Override
    public ComboPreferences getComboPreferences() {
        return mPreferences;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onPauseBeforeSuper() {
    }

    @Override
    public void onPauseAfterSuper() {
        // The camera is released on every pause, so onResumeAfterSuper has to open it again.
        closeCamera();
    }

    @Override
    public void onResumeBeforeSuper() {
    }

    @Override
    public void onResumeAfterSuper() {
        // Once the module is done, resuming does not reopen the camera.
        if (!mDone) {
            openCamera();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void installIntentFilter() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** The camera key and the volume keys work as the shutter. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Holding the key fires the shutter once, because repeats are ignored.
            if (event.getRepeatCount() == 0) {
                onShutterButtonClick();
            }
            // Consuming these keys keeps the volume keys from changing the volume.
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-ups are consumed too, so none of these keys falls through to the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go straight to the activity's own dispatch with no handling here.
        return mActivity.superDispatchTouchEvent(ev);
    }

    @Override
    public void onPreviewTextureCopied() {
    }

    @Override
    public void onCaptureTextureCopied() {
    }

    @Override
    public void onUserInteraction() {
    }

    @Override
    public boolean updateStorageHintOnResume() {
        return true;
    }

    @Override
    public void updateCameraAppView() {
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Only stored; captureRotation reads it when a frame is captured.
        mOrientation = orientation;
    }
}
