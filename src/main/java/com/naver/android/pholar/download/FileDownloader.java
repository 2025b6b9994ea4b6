/*
 * Picks the file a download is saved to, falling back to a new temporary file, and hands the work
 * to a FileDownloadTask.
 */
package com.naver.android.pholar.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileDownloader {
    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Passes a null target, so a temp file is created in the app files directory.
     */
    public void download(String url, String extractDir, DownloadCallback<File> callback) {
        download(url, extractDir, null, callback);
    }

    public void download(String url, String extractDir, File targetFile, DownloadCallback<File> callback) {
        File file;
        try {
            file = resolveFile(targetFile);
        } catch (IOException e) {
            // callback error;
            callback.onError(e);
            // No task is started when the file cannot be created; the error reaches the callback
            // synchronously on the caller's thread.
            return;
        }

        startDownload(url, extractDir, file, callback);
    }

    private File resolveFile(File file) throws IOException {
        if (file!=null) return file;
        else return createTempFile();
    }

    /**
     * The file gets a unique name with the pholar_ prefix and .tmp suffix; unzip deletes it once
     * extraction is attempted.
     */
    private File createTempFile() throws IOException {
        return File.createTempFile("pholar_", ".tmp", context.getFilesDir());
    }

    /**
     * A new task is built for every call because an AsyncTask instance can be executed only once.
     */
    private void startDownload(String url, String extractDir, File targetFile, DownloadCallback<File> callback) {
        FileDownloadTask<File> task = new FileDownloadTask<File>();
        task.setSource(url, extractDir, targetFile)
            .setListener(callback)
            .execute();
    }
}
