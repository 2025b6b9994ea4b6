/*
 * Queues a remote file with the system DownloadManager into a folder under the public DCIM
 * directory, using a timestamped name. It returns right after enqueueing; the download runs in the
 * background and shows a notification when it completes.
 */
package com.naver.android.pholar.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.naver.android.pholar.camera.Storage;

import java.io.File;

public class DownloadUtils {
    public static void downloadFile(Context context, String url, String extension) {
        Uri uri = Uri.parse(url);
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String dirPath = Storage.PHOLAR_DIRECTORY;
        DownloadManager.Request request = new DownloadManager.Request(uri);
 
        // Ensures the local storage directory exists, but only its last path component is reused
        // as the DCIM subfolder name for the download destination.
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        
        // Second-resolution timestamp, so two downloads started in the same second share a name.
        String fileName = "pholar_" + DateUtils2.getCurrentDateTime() + "." + extension;
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DCIM + "/" + file.getName(), fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
 
        mgr.enqueue(request);
    }
}
