package com.naver.android.pholar.testing;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the host has it: Robolectric has no MediaStore provider, so this one
 * keeps the rows a test inserts (images and videos, as a camera app would add them) and answers
 * queries with the columns asked for. {@link #photo} and {@link #gif} also write the file itself.
 */
public class DeviceMedia extends ContentProvider {
    private static final List<ContentValues> IMAGES = new ArrayList<>();
    private static final List<ContentValues> VIDEOS = new ArrayList<>();

    public static void install() {
        IMAGES.clear();
        VIDEOS.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** A JPEG of one colour in the folder, taken at that time and place (0,0: no place). */
    public static String photo(String folder, String name, long taken, double lat, double lng) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(name.length() * 20, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, 64, 48, taken, lat, lng, "image/jpeg");
        return file.getPath();
    }

    /** A two-frame GIF (4x4) in the folder. */
    public static String gif(String folder, String name, long taken) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        byte[] frame = {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 4, 0, 4, 0, 0, 2, 2, 0x44, 1, 0};
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 4, 0, 4, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255});
            out.write(frame);
            out.write(frame);
            out.write(0x3B);
        }
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, 4, 4, taken, 0, 0, "image/gif");
        return file.getPath();
    }

    /** A video file of those bytes (an MP4 of that size) in the folder. */
    public static String video(String folder, String name, byte[] mp4, int width, int height, long taken) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), mp4);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, width, height, taken, 0, 0, "video/mp4");
        return file.getPath();
    }

    /**
     * What a device's media scanner does with a file it is asked to scan: it adds the file's row to
     * the media store (a video for an MP4, else an image of the size its header gives), once.
     */
    public static void scanned(String path, String mime) {
        File file = new File(path);
        if (!installed()) {
            return;   // Robolectric's own media store, which takes no file paths
        }
        for (ContentValues row : all()) {
            if (path.equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                return;
            }
        }
        if (mime != null ? mime.startsWith("video/") : path.toLowerCase().endsWith(".mp4")) {
            insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, 0, 0, file.lastModified(), 0, 0, "video/mp4");
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, bounds.outWidth, bounds.outHeight, file.lastModified(), 0, 0,
                mime != null ? mime : bounds.outMimeType);
    }

    private static boolean installed() {
        try (ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY)) {
            return client != null && client.getLocalContentProvider() instanceof DeviceMedia;
        }
    }

    private static List<ContentValues> all() {
        List<ContentValues> rows = new ArrayList<>(IMAGES);
        rows.addAll(VIDEOS);
        return rows;
    }

    private static void insert(Uri uri, File file, int width, int height, long taken, double lat, double lng, String mime) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, taken / 1000);
        row.put(MediaStore.Images.ImageColumns.LATITUDE, lat);
        row.put(MediaStore.Images.ImageColumns.LONGITUDE, lng);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    private static List<ContentValues> table(Uri uri) {
        return uri.getPath().contains("/video/") ? VIDEOS : IMAGES;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        long id = IMAGES.size() + VIDEOS.size() + 1;
        values.put(MediaStore.MediaColumns._ID, id);
        rows.add(values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : table(uri)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
