package com.naver.android.pholar.start;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.naver.android.pholar.testing.DeviceMedia;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The device's media scanner: Robolectric's records the paths but never calls back; this one also
 * adds each existing file to the device's media store ({@link DeviceMedia#scanned}) and tells the
 * caller each file has been scanned (its file URI, or null when the file is missing), on the main
 * thread, as screens that wait for the scan expect.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScanner extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (int i = 0; i < paths.length; i++) {
            if (new File(paths[i]).exists()) {
                DeviceMedia.scanned(paths[i], mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null);
            }
        }
        if (callback == null) {
            return;
        }
        for (final String path : paths) {
            final File file = new File(path);
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, file.exists() ? Uri.fromFile(file) : null));
        }
    }
}
