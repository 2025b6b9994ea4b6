package com.naver.android.pholar.library;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.VideoPostItem;

/**
 * A video row of MediaStore. Width and height start as the video's frame size; the grid replaces
 * them with its thumbnail's size, so the frame size is kept apart for the preview player.
 */
public class LocalVideo extends LocalMediaItem {

    public static final Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public static final String[] PROJECTION = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.WIDTH,
            MediaStore.Video.VideoColumns.HEIGHT,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.LATITUDE,
            MediaStore.Video.VideoColumns.LONGITUDE,
            MediaStore.Video.VideoColumns.SIZE
    };

    private final int videoWidth;
    private final int videoHeight;

    public LocalVideo(long id, String path, int width, int height, long dateTaken, long dateModified,
                      double latitude, double longitude, long fileSize) {
        super(id, path, width, height, dateTaken, dateModified, latitude, longitude, fileSize);
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /** Reads the current row; the columns are those of PROJECTION, in that order. */
    public static LocalVideo fromCursor(Cursor cursor) {
        return new LocalVideo(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                cursor.getLong(4), cursor.getLong(5), cursor.getDouble(6), cursor.getDouble(7),
                cursor.getLong(8));
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public PostInfo getPostItem() {
        return new VideoPostItem(path, videoWidth, videoHeight, latitude, longitude, id);
    }
}
