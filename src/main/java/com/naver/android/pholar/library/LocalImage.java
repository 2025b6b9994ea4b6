/*
 * Represents one MediaStore image row. fromCursor maps a row to the constructor by column index,
 * so PROJECTION and the index reads must change together. On top of the base fields it keeps the
 * orientation code and MIME type. isGif decides both the grid badge and whether the image is
 * attached as a GIF or a still picture, and the GIF frame count is read lazily and cached.
 */
package com.naver.android.pholar.library;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.pholar.post.attachment.GifPostItem;
import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.util.GifUtils;

/**
 * An image row of MediaStore. GIFs are attached as GifPostItem, other images as PicPostInfo.
 */
public class LocalImage extends LocalMediaItem {

    /**
     * The table that PROJECTION is queried against; both refer to external-storage images.
     */
    public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.MIME_TYPE
    };

    /**
     * The raw MediaStore code; getOrientation converts it through PhotoOrientation.findByCode on
     * every call.
     */
    private final int orientation;
    private final String mimeType;
    /** Read from the file on first use; -1 means the GIF could not be read. */
    private Integer gifFrameCount;

    public LocalImage(long id, String path, int width, int height, long dateTaken, long dateModified,
                      double latitude, double longitude, long fileSize, int orientation, String mimeType) {
        super(id, path, width, height, dateTaken, dateModified, latitude, longitude, fileSize);
        this.orientation = orientation;
        this.mimeType = mimeType;
    }

    /** Reads the current row; the columns are those of PROJECTION, in that order. */
    public static LocalImage fromCursor(Cursor cursor) {
        // Indexes 0 to 10 follow PROJECTION: for example, 9 is ORIENTATION and 10 is MIME_TYPE, so
        // inserting a column shifts every later read.
        return new LocalImage(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                cursor.getLong(4), cursor.getLong(5), cursor.getDouble(6), cursor.getDouble(7),
                cursor.getLong(8), cursor.getInt(9), cursor.getString(10));
    }

    public PhotoOrientation getOrientation() {
        return PhotoOrientation.findByCode(orientation);
    }

    public boolean isGif() {
        // Calling equalsIgnoreCase on the constant is false for a null MIME type, so a row without
        // one can still count as a GIF through its path.
        return "image/gif".equalsIgnoreCase(mimeType) || GifUtils.isGifPath(path);
    }

    public int getGifFrameCount() {
        // null means the file has not been read yet, so the file is opened at most once for each
        // instance.
        if (gifFrameCount == null) {
            gifFrameCount = GifUtils.getGifFrameCount(path);
        }
        return gifFrameCount;
    }

    @Override
    public PostInfo getPostItem() {
        // The GIF attachment is built without the orientation code; only still pictures pass it
        // on.
        if (isGif()) {
            return new GifPostItem(path, width, height, latitude, longitude, id);
        }
        return new PicPostInfo(path, width, height, orientation, latitude, longitude, id);
    }
}
