/*
 * Defines the common contract for parcelable media items: identity, URI, dimensions, selection
 * ordering and conversion to post info.
 */
package com.naver.android.pholar.library;

import android.os.Parcelable;

import com.naver.android.pholar.post.attachment.PostInfo;

public abstract class PholarMediaItem implements Parcelable {

    /**
     * Subclasses that do not override this report 0 as the date taken.
     */
    public long getDateTaken() {
        return 0;
    }

    public abstract long getId();

    public abstract String getUri();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getSelectionOrder();

    public abstract void setSelectionOrder(int selectionOrder);

    public abstract void clearSelectionOrder();

    public abstract boolean isSelected();

    public abstract PostInfo getPostItem();

}
