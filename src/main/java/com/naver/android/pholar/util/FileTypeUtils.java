package com.naver.android.pholar.util;

import java.util.Locale;

/**
 * Media saving settings, each "Y" or "N" ("Y" when never set): keep edited photos and clips in
 * the gallery, and save a loop (GIF) as a video. Also tells video files by their extension.
 */
public class FileTypeUtils {
    private static final String SAVE_PHOTO_KEY = "savePhotoFlag";
    private static final String SAVE_VIDEO_KEY = "saveVideoFlag";
    private static final String GIF_TO_VIDEO_KEY = "gifToVideoSetting";

    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3gpp", "mov", "m4v", "mkv", "webm", "avi"};

    public static String getSavePhotoFlag() {
        return PreferenceStore.getStringWithDefault(SAVE_PHOTO_KEY, "Y");
    }

    public static void setSavePhotoFlag(String flag) {
        PreferenceStore.putString(SAVE_PHOTO_KEY, flag);
    }

    public static String getSaveVideoFlag() {
        return PreferenceStore.getStringWithDefault(SAVE_VIDEO_KEY, "Y");
    }

    public static void setSaveVideoFlag(String flag) {
        PreferenceStore.putString(SAVE_VIDEO_KEY, flag);
    }

    public static String getGifToVideoSetting() {
        return PreferenceStore.getStringWithDefault(GIF_TO_VIDEO_KEY, "N");
    }

    public static void setGifToVideoSetting(String flag) {
        PreferenceStore.putString(GIF_TO_VIDEO_KEY, flag);
    }

    public static boolean isVideoFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
        for (String videoExt : VIDEO_EXTENSIONS) {
            if (videoExt.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
