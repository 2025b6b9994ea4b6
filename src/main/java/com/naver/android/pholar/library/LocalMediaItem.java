package com.naver.android.pholar.library;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A photo or video read from MediaStore. The uri is the file path, so it can be compared with the
 * paths the camera returns. A selectionOrder of -1 means "not selected".
 */
public abstract class LocalMediaItem extends PholarMediaItem implements ClusterItem {

    protected final long id;
    protected final String path;
    protected int width;
    protected int height;
    /** Milliseconds since the epoch; 0 when MediaStore has no taken date. */
    protected final long dateTaken;
    /** Seconds since the epoch, as MediaStore stores DATE_MODIFIED. */
    protected final long dateModified;
    protected final double latitude;
    protected final double longitude;
    protected final long fileSize;
    private int selectionOrder = -1;

    protected LocalMediaItem(long id, String path, int width, int height, long dateTaken, long dateModified,
                             double latitude, double longitude, long fileSize) {
        this.id = id;
        this.path = path;
        this.width = width;
        this.height = height;
        this.dateTaken = dateTaken;
        this.dateModified = dateModified;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fileSize = fileSize;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getUri() {
        return path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * The time the item is dated by: its taken date, or its modified date when the taken date is
     * missing or later than now (a camera with a wrong clock).
     */
    public long getTimestamp(long now) {
        if (dateTaken > 0 && dateTaken <= now) {
            return dateTaken;
        }
        return dateModified * 1000L;
    }

    public long getTimestamp() {
        return getTimestamp(System.currentTimeMillis());
    }

    public long getSortTime(long now) {
        return getTimestamp(now);
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public int getSelectionOrder() {
        return selectionOrder;
    }

    @Override
    public void setSelectionOrder(int selectionOrder) {
        this.selectionOrder = selectionOrder;
    }

    @Override
    public void clearSelectionOrder() {
        selectionOrder = -1;
    }

    @Override
    public boolean isSelected() {
        return selectionOrder != -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateTaken);
        dest.writeLong(dateModified);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(fileSize);
        dest.writeInt(selectionOrder);
    }
}
