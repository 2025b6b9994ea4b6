/*
 * Listener for a download's start, percent progress, resulting file or failure.
 */
package com.naver.android.pholar.download;

import java.io.File;

public interface DownloadCallback<T> {
    public void onStart();
    public void onProgress(int percent);
    public void onSuccess(File file);
    public void onError(Exception e);

    /**
     * Supplies empty onStart, onProgress and onError, so a subclass only has to implement
     * onSuccess.
     */
    public static abstract class DownloadCallbackAdapter<T> implements DownloadCallback<T> {
        @Override
        public void onStart() {}
        @Override
        public void onProgress(int percent) {}
        @Override
        public void onError(Exception e) {}
    }
}
