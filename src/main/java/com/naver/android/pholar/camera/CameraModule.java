package com.naver.android.pholar.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * One capture mode of the camera screen (photo/loop or video). CameraActivity forwards its life
 * cycle, keys and touches to the current module.
 */
public interface CameraModule {
    void init(CameraActivity activity, View root);

    void onMediaSaveServiceConnected(MediaSaveService service);

    ComboPreferences getComboPreferences();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onPauseBeforeSuper();

    void onPauseAfterSuper();

    void onResumeBeforeSuper();

    void onResumeAfterSuper();

    void onStop();

    void installIntentFilter();

    /** True when the module handled the back key. */
    boolean onBackPressed();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    /** True once the module has finished and further touches are ignored. */
    boolean isDone();

    boolean dispatchTouchEvent(MotionEvent ev);

    void onPreviewTextureCopied();

    void onCaptureTextureCopied();

    void onUserInteraction();

    boolean updateStorageHintOnResume();

    void updateCameraAppView();

    void onOrientationChanged(int orientation);
}
