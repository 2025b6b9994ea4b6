/*
 * Decides, for one or several runtime permissions, whether to report them as granted, show the
 * system request dialog, or send the user to the app settings screen. Below API 23 every check
 * reports granted. Otherwise each request goes through requestPermissions, which marks the names
 * in PermissionCache. Later checks read those marks together with the system rationale flag to
 * tell a first request, a repeat request and a permanent denial apart. The result is true only
 * when everything is already granted; after a false, the answer arrives through the activity's
 * permission result callback with actionCode.
 */
package com.naver.android.pholar.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;

import java.util.ArrayList;

public class PermissionHelper {
    public static boolean checkPermission(Activity activity, int resourceID, int actionCode, String permission) {

        if (PermissionCache.isBeforeMarshmallow())
            return true;

        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (PermissionCache.canRequest(activity, permission)) {
            //denced never or first call
            PermissionHelper.requestPermissions(activity, actionCode, permission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            //denced and never ask again 체크 안하고 선택함
            PermissionHelper.requestPermissions(activity, actionCode, permission);
        } else {
            // Only a positive resource id shows the settings dialog; zero or a negative id leaves
            // the call silent.
            if (resourceID > 0) {
                //denced and when ask again
                PermissionHelper.showSettingsDialog(activity, resourceID);
            }
        }
        return false;
    }

    public static boolean checkPermissions(Activity activity, int resourceID, int actionCode, String... permissions) {
        if (PermissionCache.isBeforeMarshmallow())
            return true;

        ArrayList<String> needCheckList = new ArrayList<>();
        for (String item : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, item) != PackageManager.PERMISSION_GRANTED) {
                needCheckList.add(item);
            }
        }

        if (needCheckList.size() == 0) {
            return true;
        } else {
            // checkList decides which branch runs, but needCheckList is what gets requested, so
            // fine location is still asked for. Example: with CAMERA and ACCESS_FINE_LOCATION both
            // denied on first run, checkList is [CAMERA], canRequestAll returns true, and both
            // permissions are requested.
            ArrayList<String> checkList = new ArrayList<>();

            for (String item : needCheckList) {
                // fine location is left out of the request-state checks
                if(Manifest.permission.ACCESS_FINE_LOCATION.equals(item)){
                    continue;
                }
                checkList.add(item);
            }

            // An empty checkList, as when fine location is the only missing permission, makes
            // canRequestAll return true and sends the request.
            if (PermissionCache.canRequestAll(activity, checkList)) {
                //denced never or first call
                PermissionHelper.requestPermissions(activity, actionCode, needCheckList.toArray(new String[0]));
            } else if (PermissionHelper.hasPermanentlyDenied(activity, checkList)) {
                // Here any non-zero id, negative included, shows the dialog.
                if (resourceID != 0) {
                    //denced and when ask again
                    PermissionHelper.showSettingsDialog(activity, resourceID);
                }
            } else {
                //denced and never ask again 체크 안하고 선택함
                PermissionHelper.requestPermissions(activity, actionCode, needCheckList.toArray(new String[0]));
            }
        }

        return false;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        if (PermissionCache.isBeforeMarshmallow())
            return true;

        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Returns true at the first denied permission that has no rationale and is already marked in
     * the cache; granted entries are skipped, and an empty list gives false.
     */
    public static boolean hasPermanentlyDenied(Activity activity, ArrayList<String> permissionList) {
        for (String permissionName : permissionList) {
            if (ActivityCompat.checkSelfPermission(activity, permissionName) == PackageManager.PERMISSION_DENIED) {
                //denced
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName) && !PermissionCache.canRequest(activity, permissionName)) {
                    //denced and never ask again
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every name passed is marked in PermissionCache right after the system request, whatever the
     * user later answers.
     */
    private static void requestPermissions(Activity activity, int actionCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, actionCode);
        for (String permissionName : permissions) {
            PermissionCache.markRequested(activity, permissionName);
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The positive button opens this app's system settings page; the negative button only closes
     * the dialog.
     */
    private static void showSettingsDialog(final Activity activity, int resourceID) {
        new MaterialDialog.Builder(activity)
                .content(resourceID)
                .negativeText(R.string.cancel)
                .positiveText(R.string.setting_open)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        openAppSettings(activity);
                    }
                }).show();

    }
}
