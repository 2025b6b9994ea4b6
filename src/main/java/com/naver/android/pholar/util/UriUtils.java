package com.naver.android.pholar.util;

import android.net.Uri;

/**
 * Turns what a media picker hands back (a plain path or a file:// URI string) into a file path.
 */
public class UriUtils {

    public static String getFilePath(String uriOrPath) {
        if (uriOrPath == null) {
            return null;
        }
        if (uriOrPath.startsWith("file://")) {
            return Uri.parse(uriOrPath).getPath();
        }
        return uriOrPath;
    }
}
