package com.naver.android.pholar.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.naver.android.pholar.common.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where camera files go: DIRECTORY is the device's camera folder (photos and videos taken here,
 * listed in the gallery); PHOLAR_DIRECTORY holds the files the app renders for posts and saves.
 */
public class Storage {
    private static final String TAG = "Storage";

    public static final String DIRECTORY =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";

    public static final String PHOLAR_DIRECTORY =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/pholar";

    public static String generateFilepath(String title, String extension) {
        return DIRECTORY + "/" + title + extension;
    }

    /**
     * Writes the JPEG to DIRECTORY and adds it to MediaStore, so the library lists it under its
     * path. Returns the path, or null when the file could not be written.
     */
    public static String addImage(ContentResolver resolver, String title, long date, Location location,
                                  int orientation, byte[] jpeg, int width, int height) {
        String path = generateFilepath(title, ".jpg");
        FileOutputStream out = null;
        try {
            new File(DIRECTORY).mkdirs();
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (Exception e) {
            Logger.logError(TAG, "Failed to write image: " + e);
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, jpeg.length);
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        insert(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /** Adds a recorded video file to MediaStore so the library lists it under its path. */
    public static void addVideo(ContentResolver resolver, String path, long date) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, date);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static Uri insert(ContentResolver resolver, Uri table, ContentValues values) {
        try {
            return resolver.insert(table, values);
        } catch (Exception e) {
            Logger.logError(TAG, "Failed to add to MediaStore: " + e);
            return null;
        }
    }
}
