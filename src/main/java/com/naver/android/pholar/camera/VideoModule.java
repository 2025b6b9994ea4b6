/*
 * Records one clip at a time with MediaRecorder on the open camera. The shutter toggles between
 * startRecording and stopRecording, a handler moves the progress bar every 100 ms, and the
 * recorder's max-duration event also stops it. A kept clip goes to the video filter screen. Its
 * path stays in tempFiles until onActivityResult reports RESULT_OK, when it is added to MediaStore
 * and returned. Back and pause stop recording and delete the clip, and deleteAllTempFiles removes
 * any path still listed.
 */
package com.naver.android.pholar.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Video capture: the shutter starts and stops one recording of at most max_video_recording_length
 * ms, shown on the progress bar. The clip then goes to the video filter screen; when that screen
 * saves it, the clip is added to the gallery and returned as the camera's result. Clips that are
 * not returned are deleted when the screen closes.
 */
public class VideoModule extends BaseCameraModule {
    private static final String TAG = "VideoModule";
    private static final int PROGRESS_INTERVAL_MS = 100;

    /**
     * Non-null only between startRecording and releaseRecorder.
     */
    private MediaRecorder mediaRecorder;
    private boolean recording;
    private long recordingStartTime;
    private String currentPath;
    /**
     * Paths of recorded clips not yet returned as the result; deleteAllTempFiles deletes these
     * files.
     */
    private final List<String> tempFiles = new ArrayList<>();
    private final Handler handler = new Handler();
    /**
     * Serves as both the recorder's max duration and the progress bar's maximum, so a full bar
     * matches the recorder stopping itself.
     */
    private int maxDuration;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once recording is false, and stopRecording also removes
            // any pending post.
            if (recording) {
                // Progress is the uptime in milliseconds since the start, on the same scale as the
                // bar's maximum.
                mActivity.getRecordingProgressBar().setProgress((int) (SystemClock.uptimeMillis() - recordingStartTime));
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    public void init(CameraActivity activity, View root) {
        super.init(activity, root);
        maxDuration = activity.getResources().getInteger(R.integer.max_video_recording_length);
        activity.getRecordingProgressBar().setMax(maxDuration);
    }

    @Override
    protected String flashMode() {
        // Video uses the torch, so the light stays on for the whole recording.
        return mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
    }

    @Override
    protected void setUpParameters(Camera.Parameters parameters) {
        super.setUpParameters(parameters);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        parameters.setRecordingHint(true);
    }

    public boolean isRecording() {
        return recording;
    }

    /** A single take has no recorded part to throw away, so touches never go to a trash target. */
    public boolean isTrashReadyMode() {
        return false;
    }

    @Override
    public void onShutterButtonClick() {
        if (mDone || mCameraDevice == null) {
            return;
        }
        if (recording) {
            stopRecording(true);
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        long date = System.currentTimeMillis();
        // The folder must exist before the recorder can create the output file.
        new File(Storage.DIRECTORY).mkdirs();
        currentPath = Storage.generateFilepath(
                "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(date)), ".mp4");

        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder calls
            // reconnect to take it back.
            mCameraDevice.unlock();
            mediaRecorder.setCamera(mCameraDevice);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses 720p when the camera has that profile; otherwise it uses the device's highest
            // profile.
            int quality = CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P)
                    ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_HIGH;
            mediaRecorder.setProfile(CamcorderProfile.get(mCameraId, quality));
            mediaRecorder.setOutputFile(currentPath);
            mediaRecorder.setMaxDuration(maxDuration);
            mediaRecorder.setOrientationHint(captureRotation());
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording(true);
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Logger.logError(TAG, "recording failed to start: " + e);
            // A failed start releases the recorder and reconnects the camera; recording stays
            // false and the path never enters tempFiles.
            releaseRecorder();
            return;
        }
        tempFiles.add(currentPath);
        recording = true;
        recordingStartTime = SystemClock.uptimeMillis();
        mActivity.setVisibilityTopButton(View.INVISIBLE);
        handler.post(progressUpdater);
    }

    /** With keep, the clip goes on to the filter screen; otherwise it is deleted. */
    private void stopRecording(boolean keep) {
        if (!recording) {
            return;
        }
        // Cleared first, so a second call, such as the info listener racing a click, returns at
        // once.
        recording = false;
        handler.removeCallbacks(progressUpdater);
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no data was recorded yet.
            stopped = false;
        }
        releaseRecorder();
        mActivity.setVisibilityTopButton(View.VISIBLE);
        mActivity.getRecordingProgressBar().setProgress(0);

        // A clip goes on only when it was asked for and stop() succeeded; otherwise the file is
        // deleted and dropped from tempFiles.
        if (keep && stopped) {
            mActivity.startVideoFilterActivity(currentPath);
        } else {
            new File(currentPath).delete();
            tempFiles.remove(currentPath);
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mCameraDevice != null) {
            try {
                mCameraDevice.reconnect();
            } catch (Exception e) {
                Logger.logError(TAG, "camera reconnect failed: " + e);
            }
        }
    }

    /** The filter screen saved the clip: it becomes the camera's result. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tempFiles check accepts only the latest clip that was sent on and not yet returned,
        // so a repeated result does nothing.
        if (resultCode == Activity.RESULT_OK && currentPath != null && tempFiles.contains(currentPath)) {
            tempFiles.remove(currentPath);
            Storage.addVideo(mActivity.getContentResolver(), currentPath, System.currentTimeMillis());
            mActivity.cameraResultPathList.add(currentPath);
            mDone = true;
            mActivity.endCameraActivity();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (recording) {
            // Returning true keeps the screen open, and the partial clip is deleted.
            stopRecording(false);
            return true;
        }
        return false;
    }

    @Override
    public void onPauseBeforeSuper() {
        // stopRecording returns at once when nothing is recording, so a pause while idle changes
        // nothing.
        stopRecording(false);
    }

    public void deleteAllTempFiles() {
        for (String path : tempFiles) {
            new File(path).delete();
        }
        tempFiles.clear();
    }
}
