package com.naver.android.pholar.library;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfo;

import java.io.File;

/**
 * A photo kept in the cloud drive. It is attached as a PicPostInfo of its local copy, which
 * NaverCloudManager downloads to getLocalPath() before the post screen opens; a downloaded image
 * is marked checked.
 */
public class NaverCloudImage extends NaverCloudMediaItem {

    public NaverCloudImage(long id, String uri, String fileName, long modifiedTime, long dateTaken, String thumbnailUrl, int width, int height) {
        super(id, uri, fileName, modifiedTime, dateTaken, thumbnailUrl, width, height);
    }

    protected NaverCloudImage(Parcel in) {
        super(in);
    }

    /** Where the download is written: the app's temporary folder, named after the id and file name. */
    public String getLocalPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "pholar_tmp");
        return new File(dir, "ncloud_" + getId() + "_" + new File(String.valueOf(getFileName())).getName()).getAbsolutePath();
    }

    @Override
    public PostInfo getPostItem() {
        return new PicPostInfo(getLocalPath(), getWidth(), getHeight(), 0, 0.0, 0.0, getId());
    }

    public static final Parcelable.Creator<NaverCloudImage> CREATOR = new Parcelable.Creator<NaverCloudImage>() {
        @Override
        public NaverCloudImage createFromParcel(Parcel in) {
            return new NaverCloudImage(in);
        }

        @Override
        public NaverCloudImage[] newArray(int size) {
            return new NaverCloudImage[size];
        }
    };
}
