package com.naver.android.pholar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.naver.android.pholar.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Display units and colours, and the bitmap work the post, profile and edit screens share
 * (decode, scale, rotate, save, EXIF). Sizes use the display metrics of the running system.
 */
public class DisplayUtil {
    /** Colour used when a server colour string is missing or not a colour. */
    private static final int DEFAULT_COLOR = 0xFFE5E5E5;
    /** Side of a saved profile icon, in pixels. */
    private static final int PROFILE_ICON_SIZE = 640;
    private static final String TEMP_IMAGE_DIR = "temp_images";

    private static DisplayMetrics getMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    // ---- units

    /** dp to whole pixels, rounded to the nearest pixel (negative values stay negative). */
    public static int dpToPx(float dp) {
        return Math.round(dpToPxFloat(dp));
    }

    public static float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics());
    }

    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getMetrics());
    }

    public static int getDisplayHeight() {
        return getMetrics().heightPixels;
    }

    // ---- colours

    /** Parses "#RRGGBB", "#AARRGGBB" or the same without '#'; anything else gives a light grey. */
    public static int parseColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return DEFAULT_COLOR;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return DEFAULT_COLOR;
        }
    }

    // ---- decoding and reading files

    /**
     * Decodes the file at a power-of-two sample size so that it is not much larger than
     * reqWidth x reqHeight, applying its EXIF rotation. Null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = getRotationDegrees(path);
        return degrees == 0 ? bitmap : rotateBitmap(bitmap, degrees, true);
    }

    /** {width, height} of the image file as stored, or {0, 0} if it cannot be read. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    public static ExifInterface getExif(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Clockwise rotation the file's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int getRotationDegrees(String path) {
        ExifInterface exif = getExif(path);
        if (exif == null) {
            return 0;
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Latitude from the EXIF GPS tags, 0 when there is none. */
    public static double getLatitude(ExifInterface exif) {
        float[] latLong = new float[2];
        return exif != null && exif.getLatLong(latLong) ? latLong[0] : 0;
    }

    /** Longitude from the EXIF GPS tags, 0 when there is none. */
    public static double getLongitude(ExifInterface exif) {
        float[] latLong = new float[2];
        return exif != null && exif.getLatLong(latLong) ? latLong[1] : 0;
    }

    /**
     * Copies the original's EXIF tags (date, camera, GPS) to a rendered copy. The orientation is
     * set to normal, since the rendered pixels are already upright.
     */
    public static void copyExif(String fromPath, String toPath) {
        ExifInterface from = getExif(fromPath);
        ExifInterface to = getExif(toPath);
        if (from == null || to == null) {
            return;
        }
        String[] tags = {
                ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
                ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
                ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
                ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
                ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
                ExifInterface.TAG_GPS_PROCESSING_METHOD
        };
        for (String tag : tags) {
            String value = from.getAttribute(tag);
            if (value != null) {
                to.setAttribute(tag, value);
            }
        }
        to.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        try {
            to.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- transforming

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** Scales down, keeping the aspect ratio, to fit inside maxWidth x maxHeight. */
    public static Bitmap fitBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /** A square size x size copy: scaled so the shorter side is size, then centre-cropped. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
        int x = Math.max(0, (scaled.getWidth() - size) / 2);
        int y = Math.max(0, (scaled.getHeight() - size) / 2);
        return Bitmap.createBitmap(scaled, x, y, Math.min(size, scaled.getWidth()), Math.min(size, scaled.getHeight()));
    }

    /** Square copy at the size a profile icon is uploaded in. */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        return resizeBitmap(bitmap, PROFILE_ICON_SIZE);
    }

    /** Rotates clockwise by degrees; the source is recycled when recycleSource is true. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycleSource) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Mirrors left to right. */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** An ARGB_8888 bitmap: the same one if it already is, else a converted copy. */
    public static Bitmap normalizeBitmap(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Glide already turns images upright from their EXIF orientation while decoding, so the bitmap
     * it hands over is returned as it is, in ARGB_8888.
     */
    public static Bitmap correctOrientation(Bitmap bitmap) {
        return normalizeBitmap(bitmap);
    }

    /** Rounds the corners with the given radius in pixels; 0 or less leaves the bitmap as it is. */
    public static Bitmap adjustBitmap(Bitmap bitmap, int radius) {
        if (radius <= 0) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /** Draws the view into a bitmap reduced by the given factor (8 gives 1/8 of each side). */
    public static Bitmap captureView(View view, int downscale) {
        int factor = Math.max(1, downscale);
        int width = Math.max(1, view.getWidth() / factor);
        int height = Math.max(1, view.getHeight() / factor);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / factor, 1f / factor);
        view.draw(canvas);
        return bitmap;
    }

    // ---- saving

    /** Writes the bitmap as a JPEG at filePath (folders are made); null if it cannot be written. */
    public static File saveAsJpeg(Bitmap bitmap, int quality, String filePath) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static File getTempImageDir(Context context) {
        return new File(context.getCacheDir(), TEMP_IMAGE_DIR);
    }

    /** Saves the bitmap as a JPEG in the app's temporary image folder. */
    public static File saveToTempFile(Bitmap bitmap, int quality) {
        File dir = getTempImageDir(MainApplication.getAppContext());
        return saveAsJpeg(bitmap, quality, new File(dir, "temp_" + System.currentTimeMillis() + ".jpg").getPath());
    }

    /** Deletes the files saveToTempFile made. */
    public static void clearTempImages(Context context) {
        File[] files = getTempImageDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
