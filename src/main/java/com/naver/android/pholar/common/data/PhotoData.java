package com.naver.android.pholar.common.data;

import android.graphics.Bitmap;

/**
 * The last photo the camera took, handed from the camera screen to the screen that asked for it.
 */
public class PhotoData {
    private Bitmap bitmap;

    public PhotoData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Frees the bitmap; getBitmap returns null afterwards. */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
