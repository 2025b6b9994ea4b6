/*
 * Runs a still capture from the shutter click to a result: an optional three-second delay, an
 * autofocus pass when the focus mode needs one, takePicture, then decoding. Each JPEG is decoded
 * upright, mirrored when isFrontCamera() is true and cropped square on a square screen, then
 * routed by mode. Loop frames are collected until loopic_count and handed to the loop editor with
 * a stabilized set. The profile camera gets the bitmap as PhotoData and finishes. Other shots are
 * re-encoded and queued on MediaSaveService. The capturing flag blocks new clicks from the click
 * until the JPEG callback ends, or until a pause clears it.
 */
package com.naver.android.pholar.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.data.PhotoData;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.util.imagestabilizer.ImageStabilizer;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Photo capture, also used for loops. A photo is turned upright, cut square in square view and
 * saved to the camera folder; its path joins the screen's result. The profile camera hands over
 * the single photo as PhotoData. A loop collects loopic_count frames and opens the loop editor.
 * The timer button delays each capture by three seconds.
 */
public class PhotoModule extends BaseCameraModule {
    private static final long TIMER_DELAY_MS = 3000;
    /** Longest side of a loop frame. */
    private static final int LOOP_FRAME_SIZE = 1080;

    /**
     * Timings in milliseconds of the most recent capture, set in capture() and in the shutter and
     * picture callbacks.
     */
    long mAutoFocusTime;
    long mShutterLag;
    long mShutterToPictureDisplayedTime;
    long mPictureDisplayedToJpegCallbackTime;
    long mJpegCallbackFinishTime;
    long mCaptureStartTime;
    private long mShutterCallbackTime;

    private final Handler handler = new Handler();
    /**
     * Decoded loop frames held in memory until loopic_count is reached; the list is cleared once
     * they go to the editor.
     */
    private final ArrayList<Bitmap> loopFrames = new ArrayList<>();
    /**
     * Set from the shutter click until the JPEG callback ends, so a second click cannot start an
     * overlapping takePicture.
     */
    private boolean capturing;
    private boolean timerOn;
    /**
     * Counted when a save is queued, not when it finishes, so the limit check also sees shots
     * still being written.
     */
    private int takenCount;

    @Override
    public void init(CameraActivity activity, View root) {
        super.init(activity, root);
        activity.getTimerImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerOn = !timerOn;
                v.setSelected(timerOn);
            }
        });
        activity.getNextImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the module done stops further shutter clicks and keeps onJpeg from
                // restarting the preview.
                mDone = true;
                mActivity.endCameraActivity();
            }
        });
    }

    @Override
    protected void setUpParameters(Camera.Parameters parameters) {
        super.setUpParameters(parameters);
        Camera.Size largest = null;
        // Picks the supported size with the most pixels; for example 4000x3000 (12,000,000) wins
        // over 4608x2592 (11,943,936) despite its smaller width.
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        if (largest != null) {
            parameters.setPictureSize(largest.width, largest.height);
        }
        parameters.setJpegQuality(95);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is used when the camera supports it; otherwise the focus mode
        // set by the base class stays, and capture() runs an autofocus pass only for auto or
        // macro.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    private boolean isLoopic() {
        return mActivity.getCurrentModuleIndex() == CameraActivity.LOOPIC_MODULE_INDEX;
    }

    @Override
    public void onShutterButtonClick() {
        if (capturing || mCameraDevice == null || mDone || mActivity.getPaused()) {
            return;
        }
        // A full save queue refuses the click instead of adding more JPEG data.
        if (mMediaSaveService != null && mMediaSaveService.isQueueFull()) {
            return;
        }
        // Set before the delay, so clicks during the three-second timer are ignored too.
        capturing = true;
        if (timerOn) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    capture();
                }
            }, TIMER_DELAY_MS);
        } else {
            capture();
        }
    }

    private void capture() {
        // The camera may have been released during the timer delay; clearing capturing lets the
        // next click work.
        if (mCameraDevice == null) {
            capturing = false;
            return;
        }
        mCaptureStartTime = System.currentTimeMillis();
        String focusMode = mCameraDevice.getParameters().getFocusMode();
        // Only auto and macro need an explicit focus pass, and the picture is taken whether or not
        // focusing succeeded.
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
            mCameraDevice.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    mAutoFocusTime = System.currentTimeMillis() - mCaptureStartTime;
                    takePicture();
                }
            });
        } else {
            mAutoFocusTime = 0;
            takePicture();
        }
    }

    private void takePicture() {
        if (mCameraDevice == null) {
            capturing = false;
            return;
        }
        // Read now and passed into the callback, so the JPEG is transformed with the values from
        // when the picture was requested.
        final int rotation = captureRotation();
        final boolean mirror = isFrontCamera();
        mCameraDevice.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                mShutterCallbackTime = System.currentTimeMillis();
                mShutterLag = mShutterCallbackTime - mCaptureStartTime;
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] jpeg, Camera camera) {
                long now = System.currentTimeMillis();
                mShutterToPictureDisplayedTime = mShutterCallbackTime > 0 ? now - mShutterCallbackTime : 0;
                mPictureDisplayedToJpegCallbackTime = 0;
                onJpeg(jpeg, rotation, mirror);
                mJpegCallbackFinishTime = System.currentTimeMillis() - now;
                // Cleared only after onJpeg returns, so the shutter stays blocked while the frame
                // is decoded and routed.
                capturing = false;
            }
        });
    }

    private void onJpeg(byte[] jpeg, int rotation, boolean mirror) {
        // takePicture stops the preview, so it is restarted here unless the camera is gone or the
        // module is done.
        if (mCameraDevice != null && !mDone) {
            startPreview();
        }
        if (isLoopic()) {
            // Loop frames are decoded downsampled toward LOOP_FRAME_SIZE; the other modes keep
            // full resolution.
            addLoopFrame(decode(jpeg, LOOP_FRAME_SIZE, rotation, mirror));
        } else if (mActivity.isProfileCamera()) {
            CameraActivity.photoData = new PhotoData(decode(jpeg, 0, rotation, mirror));
            mDone = true;
            mActivity.doneProfileCamera();
        } else {
            savePhoto(decode(jpeg, 0, rotation, mirror));
        }
    }

    /** Decodes the JPEG, scaled down to maxSize (0 keeps the size), upright, square in square view. */
    private Bitmap decode(byte[] jpeg, int maxSize, int rotation, boolean mirror) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds. The sample size then doubles while one more
        // halving would still leave the longest side at least maxSize. For 4000 px and 1080:
        // 4000/2=2000 doubles the sample to 2, then 4000/4=1000 stops, so the frame decodes at
        // 2000 px.
        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            // Fresh options, so inJustDecodeBounds from the first pass does not carry over.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = 0;
        int y = 0;
        // The crop is the centered square of the unrotated bitmap; for example 4000x3000 gives
        // side 3000 at x=500, y=0.
        if (mActivity.isSquare()) {
            int side = Math.min(width, height);
            x = (width - side) / 2;
            y = (height - side) / 2;
            width = side;
            height = side;
        }
        Matrix matrix = new Matrix();
        // The rotation is applied before the horizontal flip, so the flip acts on the upright
        // image.
        matrix.postRotate(rotation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private void savePhoto(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The upright, cropped bitmap is re-encoded, so the saved file gets orientation 0 and the
        // result's own dimensions.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.recycle();

        long date = System.currentTimeMillis();
        String title = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(date));
        takenCount++;
        // Photos already attached to the post count toward picture_max_count; with a max of 10 and
        // 7 attached, the shutter is disabled after the third shot here.
        final int attached = PostInfoManager.getInstance().getPostInfoList().size();
        int max = mActivity.getResources().getInteger(R.integer.picture_max_count);
        if (attached + takenCount >= max) {
            mActivity.getShutterButton().setEnabled(false);
        }
        mActivity.setTextPictureCurrentCount(String.valueOf(attached + takenCount));

        MediaSaveService.OnMediaSavedListener listener = new MediaSaveService.OnMediaSavedListener() {
            @Override
            public void onMediaSaved(String path) {
                // Only a successful save joins the result and enables the next button; a null path
                // is dropped.
                if (path != null) {
                    mActivity.cameraResultPathList.add(path);
                    mActivity.getNextImageView().setEnabled(true);
                }
            }
        };
        if (mMediaSaveService != null) {
            mMediaSaveService.addImage(out.toByteArray(), title, date, null, width, height, 0, listener);
        } else {
            // Without the bound service, the file is written on this thread and the listener is
            // called directly.
            listener.onMediaSaved(Storage.addImage(mActivity.getContentResolver(), title, date, null, 0,
                    out.toByteArray(), width, height));
        }
    }

    private void addLoopFrame(Bitmap frame) {
        loopFrames.add(frame);
        mActivity.addLoopicProgressBar();
        mActivity.setTextPictureCurrentCount(String.valueOf(loopFrames.size()));
        mActivity.activeLoopicCurrentCount();
        // Once enough frames exist, the editor gets copies of them plus a stabilized set, and the
        // list is cleared for the next loop.
        if (loopFrames.size() >= mActivity.getResources().getInteger(R.integer.loopic_count)) {
            mActivity.activeLoopicCount();
            mActivity.startLoopicEditActivity(new ArrayList<>(loopFrames), new ImageStabilizer().stabilize(new ArrayList<>(loopFrames)));
            loopFrames.clear();
        }
    }

    /** Coming back from the loop editor without a loop starts a new one. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLoopic() && resultCode != Activity.RESULT_OK) {
            mActivity.resetLoopicCount();
        }
    }

    @Override
    public void onPauseBeforeSuper() {
        // Drops a pending timer capture so it cannot fire while paused, and frees the shutter for
        // after resume.
        handler.removeCallbacksAndMessages(null);
        capturing = false;
    }
}
