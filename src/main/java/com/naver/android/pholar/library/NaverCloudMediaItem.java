/*
 * Holds the metadata of a cloud-stored photo, which is fixed at construction apart from selection
 * order, a checked flag and a label. Selection is encoded in selectionOrder, where -1 means not
 * selected. Parceling writes and reads the fields in one fixed order. The checked flag and the
 * label are not part of the parcel, so a restored item starts unchecked with an empty label.
 * Subclasses supply getPostItem.
 */
package com.naver.android.pholar.library;

import android.os.Parcel;

public abstract class NaverCloudMediaItem extends PholarMediaItem {

    private final long id;
    private final String uri;
    private final String fileName;
    private final long modifiedTime;
    private final long dateTaken;
    private final String thumbnailUrl;
    private final int width;
    private final int height;
    /**
     * The field constructor starts this at -1, meaning unselected; the parcel constructor restores
     * whatever value was written.
     */
    private int selectionOrder;
    /**
     * The same constant -1 for every instance.
     */
    public final int index = -1;
    private boolean checked;
    private String label = "";

    protected NaverCloudMediaItem(long id, String uri, String fileName, long modifiedTime, long dateTaken, String thumbnailUrl, int width, int height) {
        this.id = id;
        this.uri = uri;
        this.fileName = fileName;
        this.modifiedTime = modifiedTime;
        this.dateTaken = dateTaken;
        this.thumbnailUrl = thumbnailUrl;
        this.width = width;
        this.height = height;
        this.selectionOrder = -1;
        this.checked = false;
    }

    /**
     * Reads must follow writeToParcel's order exactly: id, uri, fileName, modifiedTime, dateTaken,
     * thumbnailUrl, width, height, selectionOrder. Any mismatch shifts every later field.
     */
    protected NaverCloudMediaItem(Parcel in) {
        super();
        this.id = in.readLong();
        this.uri = in.readString();
        this.fileName = in.readString();
        this.modifiedTime = in.readLong();
        this.dateTaken = in.readLong();
        this.thumbnailUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.selectionOrder = in.readInt();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uri);
        dest.writeString(fileName);
        dest.writeLong(modifiedTime);
        dest.writeLong(dateTaken);
        dest.writeString(thumbnailUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(selectionOrder);
    }

    @Override
    public int describeContents() {
        return 0;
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
        // Any value other than -1, including 0, counts as selected.
        return selectionOrder != -1;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
