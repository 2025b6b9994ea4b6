/*
 * Copies a source bitmap into a destination bitmap through native code, with a fixed quality
 * setting.
 */
package com.naver.android.bitmap.jpegresize;

import android.graphics.Bitmap;

public class JpegResize {

    static {
        try {
            System.loadLibrary("JpegResize");
        } catch (UnsatisfiedLinkError e) {
            // The error is only logged, so a missing library fails later, at the first native
            // call.
            e.printStackTrace();
        }
    }

    private static int quality = 2;

    public static int resize(Bitmap src, Bitmap des ) {

        return ResizeBitmap(src, des, quality);
    }

    private static native int ResizeBitmap(Bitmap src, Bitmap des, int quality);

}
