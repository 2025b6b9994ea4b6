package com.naver.android.pholar.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.naver.android.pholar.R;

/**
 * Base of the camera screen: the paused flag, the preview view (screen nail) and the storage
 * check. While resumed it listens for the storage being removed or mounted and tells the user when
 * no storage can take photos.
 */
public abstract class ActivityBase extends Activity {

    protected boolean mPaused;
    protected boolean mShowCameraAppView = true;
    protected CameraScreenNail mCameraScreenNail;

    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStorageHint();
        }
    };
    private boolean receiverRegistered;

    @Override
    protected void onResume() {
        super.onResume();
        installIntentFilter();
        if (updateStorageHintOnResume()) {
            updateStorageHint();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(storageReceiver);
            receiverRegistered = false;
        }
    }

    protected void installIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addDataScheme("file");
        registerReceiver(storageReceiver, filter);
        receiverRegistered = true;
    }

    protected boolean updateStorageHintOnResume() {
        return true;
    }

    private void updateStorageHint() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, R.string.permission_dialog_res_wes_3_toast, Toast.LENGTH_LONG).show();
        }
    }

    /** Called when mShowCameraAppView changes; this screen always shows the camera view. */
    public void updateCameraAppView() {
    }

    protected void onSingleTapUp(View view, int x, int y) {
    }

    /** Called when the preview frame has been copied (before a camera switch). */
    public void onPreviewTextureCopied() {
    }

    /** Called when the captured frame has been copied. */
    public void onCaptureTextureCopied() {
    }
}
