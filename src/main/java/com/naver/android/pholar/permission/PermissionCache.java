/*
 * Tracks which runtime permissions have already been requested, so callers can tell a first
 * request from a repeat. Each request is recorded in a static in-memory list that lasts for the
 * process, and as a true flag under the permission name in private shared preferences that survive
 * restarts. A permission counts as requestable only when neither record holds it.
 */
package com.naver.android.pholar.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

public class PermissionCache {
    /**
     * Opened lazily from whichever activity first reads or writes, then reused by every later
     * call.
     */
    private static SharedPreferences preferences;
    private static ArrayList<String> requestedPermissions = new ArrayList<>();

    /**
     * The in-memory list is checked first, so a repeat within the same process is refused without
     * reading preferences.
     */
    public static boolean canRequest(Activity activity, String permission) {
        if (requestedPermissions.contains(permission))
            return false;
        return !wasRequested(activity, permission);
    }

    public static boolean canRequestAll(Activity activity, ArrayList<String> permissions) {
        for (String permission : permissions) {
            if (requestedPermissions.contains(permission)) {
                return false;
            } else if (wasRequested(activity, permission)) {
                return false;
            }
        }

        return true;
    }

    public static void markRequested(Activity activity, String permission) {
        PermissionCache.requestedPermissions.add(permission);
        savePermissionRequest(activity, permission);
    }

    public static void savePermissionRequest(Activity activity, String permission) {
        if (PermissionCache.preferences == null) {
            PermissionCache.preferences = activity.getSharedPreferences("com_naver_android_permission", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = PermissionCache.preferences.edit();
        editor.putBoolean(permission, true);
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the flag at once.
        editor.apply();
    }

    public static boolean wasRequested(Activity activity, String permission) {
        if (PermissionCache.preferences == null) {
            PermissionCache.preferences = activity.getSharedPreferences("com_naver_android_permission", Context.MODE_PRIVATE);
        }
        return PermissionCache.preferences.getBoolean(permission, false);
    }

    public static boolean isBeforeMarshmallow() {
        return Build.VERSION.SDK_INT < 23;
    }
}
