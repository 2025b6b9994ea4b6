/*
 * Static wrappers over the application's default shared preferences for reading and writing string
 * and long values; each getter returns the given default when the key is absent.
 */
package com.naver.android.gpop.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    public static String getString(Context context, String key, String def) {
        return PreferenceHelper.getPreferences(context).getString(key, def);
    }

    public static long getLong(Context context, String key, long def) {
        return PreferenceHelper.getPreferences(context).getLong(key, def);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context).edit();
        editor.putString(key, value);
        // apply() updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Using the application context means every caller reaches the same preference file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
