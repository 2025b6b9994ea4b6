package com.naver.android.helloyako.imagecrop.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * A crop made on screen, kept so it can be applied again to the original file. The crop view
 * showed a bitmap viewBitmapWidth pixels wide, drawn at scale with its top-left corner at
 * (viewImageLeft, viewImageTop); the crop frame was (cropLeft, cropTop, cropWidth, cropHeight), all
 * in view pixels.
 */
public class CropInfo {
    /** Longest side the original is decoded to before cropping. */
    private static final int MAX_DECODE_SIZE = 4000;

    private final float scale;
    private final float viewBitmapWidth;
    private final float viewImageTop;
    private final float viewImageLeft;
    private final float cropTop;
    private final float cropLeft;
    private final float cropWidth;
    private final float cropHeight;

    public CropInfo(float scale, float viewBitmapWidth, float viewImageTop, float viewImageLeft,
                    float cropTop, float cropLeft, float cropWidth, float cropHeight) {
        this.scale = scale;
        this.viewBitmapWidth = viewBitmapWidth;
        this.viewImageTop = viewImageTop;
        this.viewImageLeft = viewImageLeft;
        this.cropTop = cropTop;
        this.cropLeft = cropLeft;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    public float getScale() { return scale; }
    public float getViewBitmapWidth() { return viewBitmapWidth; }
    public float getViewImageTop() { return viewImageTop; }
    public float getViewImageLeft() { return viewImageLeft; }
    public float getCropTop() { return cropTop; }
    public float getCropLeft() { return cropLeft; }
    public float getCropWidth() { return cropWidth; }
    public float getCropHeight() { return cropHeight; }

    /**
     * Decodes the file at path (upright, longest side at most 4000 px) and cuts out the same
     * region that was framed on screen. Returns null when the file cannot be decoded.
     */
    public Bitmap getCroppedImage(String path) {
        Bitmap source = decodeUpright(path, MAX_DECODE_SIZE);
        if (source == null) {
            return null;
        }
        // View pixels -> shown-bitmap pixels -> decoded-bitmap pixels.
        float ratio = source.getWidth() / viewBitmapWidth / scale;
        int x = clamp(Math.round((cropLeft - viewImageLeft) * ratio), 0, source.getWidth() - 1);
        int y = clamp(Math.round((cropTop - viewImageTop) * ratio), 0, source.getHeight() - 1);
        int w = clamp(Math.round(cropWidth * ratio), 1, source.getWidth() - x);
        int h = clamp(Math.round(cropHeight * ratio), 1, source.getHeight() - y);
        Bitmap cropped = Bitmap.createBitmap(source, x, y, w, h);
        if (cropped != source) {
            source.recycle();
        }
        return cropped;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Decodes path with a power-of-two sample size so the longest side is at most maxSize, then
     * turns it by its EXIF orientation. Shared with ImageCropView so both see the same pixels.
     */
    public static Bitmap decodeUpright(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
        } catch (IOException e) {
            // No readable EXIF: keep the stored orientation.
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
