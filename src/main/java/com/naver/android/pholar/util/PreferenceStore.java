/*
 * Reads and writes typed key-value pairs in one private SharedPreferences file obtained from the
 * application context. Each method fetches that file again and stores it in the static field
 * before use, so no setup call is needed first. putString writes with commit, which returns only
 * after the write to disk. putInt, putLong and putBoolean use apply, which updates memory at once
 * and writes in the background.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.naver.android.pholar.MainApplication;

public class PreferenceStore {
    /**
     * Overwritten by every accessor, so it only ever holds the instance fetched by the latest
     * call.
     */
    private static SharedPreferences preferences;

    public static void putString(String key, String value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key) {
        // A missing key returns the fixed default passed here rather than null.
        return getStringWithDefault(key, "");
    }

    public static String getStringWithDefault(String key, String value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        return preferences.getString(key, value);
    }

    public static void putInt(String key, int value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * In each getter the second argument is the value returned when the key is absent.
     */
    public static boolean getBoolean(String key, boolean value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, value);
    }

    public static int getInt(String key, int value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        return preferences.getInt(key, value);
    }

    public static long getLong(String key, long value) {
        preferences = MainApplication.getAppContext()
                .getSharedPreferences("pholar_shared_preferences", Context.MODE_PRIVATE);
        return preferences.getLong(key, value);
    }
}
