package com.naver.android.pholar.util;

/**
 * The data-saving setting ("Y" or "N", "N" when never set). While it is "Y", lists and viewers
 * load the smaller, lower-quality image variants.
 */
public class AppSettings {
    private static final String DATA_SAVE_KEY = "dataSaveYn";

    public static String getDataSaveYn() {
        return PreferenceStore.getStringWithDefault(DATA_SAVE_KEY, "N");
    }

    public static void setDataSaveYn(String dataSaveYn) {
        PreferenceStore.putString(DATA_SAVE_KEY, dataSaveYn);
    }
}
