package com.naver.android.pholar.util;

/**
 * Remembers ("Y") that the old image cache folder has been removed, so CacheCleaner runs once.
 */
public class CacheCleanPreference {
    private static final String CLEANED_KEY = "cacheCleanedFlag";

    public static String getCleanedFlag() {
        return PreferenceStore.getStringWithDefault(CLEANED_KEY, "N");
    }

    public static void setCleanedFlag(String flag) {
        PreferenceStore.putString(CLEANED_KEY, flag);
    }
}
