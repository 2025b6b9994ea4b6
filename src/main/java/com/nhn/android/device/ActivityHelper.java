package com.nhn.android.device;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.logging.AppLog;

/**
 * Follows the app's activities as BaseActivity reports them: how many are alive and whether any
 * is in the foreground.
 */
public class ActivityHelper {
	private static final String TAG = "ActivityHelper";

	/** True while an activity of the app is resumed and not yet hidden. */
	public static boolean foreground = false;
	/** Number of live activity instances, as last reported. */
	public static int activityCount = 0;
	/** The most recently created activity's class name. */
	public static String lastCreated = null;

	public static void onActivityCreated(Activity activity, int instanceCount, boolean firstLaunch) {
		activityCount = instanceCount;
		lastCreated = activity.getClass().getName();
		AppLog.debug(TAG, "created " + lastCreated + " (" + instanceCount + " alive)");
	}

	public static void onActivityResumed(Context context) {
		foreground = true;
	}

	public static void onActivityHidden(Context context) {
		foreground = false;
	}

	public static void onActivityDestroyed(Context context, int instanceCount) {
		activityCount = instanceCount;
		if (instanceCount <= 0) {
			foreground = false;
			AppLog.debug(TAG, "all activities destroyed");
		}
	}

	public static boolean isForeground() {
		return foreground;
	}
}
