// Stand-in for the image-picker library's ImagePickerManager (not served by any registry; the app
// also called it through obfuscated names). choose() opens the system's image picker from the
// fragment; the fragment passes the result to submit(), which copies the picked image to a cache
// file and hands it to the listener on the calling thread.
package com.image.picker.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class ImagePickerManager {
    private final Fragment fragment;
    private final int requestCode;
    private final String folderName;
    private ImagePickerListener listener;

    /** createThumbnails is accepted for the callers' sake; the stand-in makes no thumbnails. */
    public ImagePickerManager(Fragment fragment, int requestCode, String folderName, boolean createThumbnails) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.folderName = folderName;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void submit(int requestCode, Intent data) {
        if (listener == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (requestCode != this.requestCode || uri == null) {
            listener.onError("no image picked");
            return;
        }
        try {
            Context context = fragment.getActivity();
            String type = PickedFiles.mimeType(context, uri, data.getType());
            listener.onImagePicked(new PickedImage(PickedFiles.toLocalFile(context, uri, type, folderName)));
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
    }
}
