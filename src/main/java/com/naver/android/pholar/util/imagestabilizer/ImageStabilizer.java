/*
 * Converts a list of bitmaps to four-channel OpenCV Mats and passes their native addresses to a
 * native routine, along with an equal number of preallocated output Mats. It then converts the
 * outputs back to ARGB_8888 bitmaps in the same order. A return of 1 from the routine counts as
 * success; any other value makes stabilize return null.
 */
package com.naver.android.pholar.util.imagestabilizer;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class ImageStabilizer {

    static {
        // The native library is loaded only when OpenCV initialises; otherwise getStabilizedImages
        // stays unlinked and calling it throws UnsatisfiedLinkError.
        if (OpenCVLoader.initDebug()) {
            System.loadLibrary("ImageStabilizer");
        }
    }

    public ArrayList<Bitmap> stabilize(ArrayList<Bitmap> bitmapList) {
        ArrayList<Bitmap> stabilizedBitmaps = new ArrayList<>();

        // Both lists keep the Mat objects referenced while only their raw addresses cross into
        // native code; the output list is also read back afterwards.
        ArrayList<Mat> matListInput = new ArrayList<>();
        ArrayList<Mat> matListOutput = new ArrayList<>();
        int count = bitmapList.size();
        long[] inputMatAddrList = new long[count];
        long[] outputMatAddrList = new long[count];

        for (int i = 0; i < count; i++) {
            Bitmap bitmap = bitmapList.get(i);
            Mat matInput = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, matInput);
            matListInput.add(matInput);
            inputMatAddrList[i] = matInput.getNativeObjAddr();

            // Each output starts with the input's height, width and type, but the bitmap built
            // later takes whatever size the Mat has after the native call.
            Mat matOutput = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            matListOutput.add(matOutput);
            outputMatAddrList[i] = matOutput.getNativeObjAddr();
        }

        int result = getStabilizedImages(inputMatAddrList, outputMatAddrList, count);

        if (result == 1) {
            for (int i = 0; i < count; i++) {
                Mat bitmapMat = matListOutput.get(i);
                Bitmap result_bitmap = Bitmap.createBitmap(bitmapMat.cols(), bitmapMat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(bitmapMat, result_bitmap);

                stabilizedBitmaps.add(result_bitmap);
            }
        } else {
            return null;
        }

        return stabilizedBitmaps;
    }

    public native int getStabilizedImages(long[] matAddrInput, long[] matAddrResult, int count);
}
