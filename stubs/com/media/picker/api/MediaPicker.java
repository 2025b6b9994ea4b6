// Stand-in for the media-picker library's MediaPicker (not served by any registry; the app also
// called it through an obfuscated name). pick() opens the system's picker for an image or a video;
// the activity passes the result (or any intent carrying a content URI) to handleResult(), which
// copies the item to a cache file and hands it to the listener on a worker thread (the callers
// post it on to the UI thread).
package com.media.picker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.image.picker.api.PickedFiles;
import com.image.picker.api.PickedImage;

public class MediaPicker {
    private final Activity activity;
    private final int requestCode;
    private final String folderName;
    private MediaPickerListener listener;

    /** createThumbnails is accepted for the callers' sake; the stand-in makes no thumbnails. */
    public MediaPicker(Activity activity, int requestCode, String folderName, boolean createThumbnails) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.folderName = folderName;
    }

    public void setListener(MediaPickerListener listener) {
        this.listener = listener;
    }

    public void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    public void handleResult(final int requestCode, final Intent data) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(requestCode, data);
            }
        }).start();
    }

    private void deliver(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (requestCode != this.requestCode || uri == null) {
            listener.onError("nothing picked");
            return;
        }
        try {
            String type = PickedFiles.mimeType(activity, uri, data.getType());
            String path = PickedFiles.toLocalFile(activity, uri, type, folderName);
            if (type != null && type.startsWith("video/")) {
                listener.onVideoPicked(new PickedVideo(path));
            } else {
                listener.onImagePicked(new PickedImage(path));
            }
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
    }
}
