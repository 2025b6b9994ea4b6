/*
 * Reports whether the app is out of the foreground, picking a method by API level. Before Lollipop
 * it compares the package of the top task's activity with the app's package. On Lollipop itself it
 * checks the first foreground process. From Lollipop MR1 on it asks
 * MainApplication.isInBackground. A branch that finds nothing leaves the default of not in
 * background.
 */
package com.naver.android.pholar.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.naver.android.pholar.MainApplication;

import java.util.List;

public class AppVisibility {

    public static boolean isAppInBackground(MainApplication context) {
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks only for the top task; an empty list leaves the result false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    isInBackground = true;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            isInBackground = context.isInBackground();
        } else {
            // If no process reports IMPORTANCE_FOREGROUND, the loop ends without a match and false
            // is returned.
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                // only the first foreground process decides
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isInBackground = !processInfo.processName.equals(context.getPackageName());
                    break;
                }
            }
        }

        return isInBackground;
    }
}
