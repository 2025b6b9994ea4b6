package com.nhn.android.videosdklib.util;

import android.util.Log;

import com.nhn.android.videosdklib.VideoSDK;

/**
 * Logging for the video SDK. Debug lines are written only when VideoSDK.IS_DEBUG is set; warnings
 * and errors always are.
 */
public class VideoLog {
	private static final String TAG = "VideoSDK";

	public static void logDebug(String tag, String msg) {
		if (VideoSDK.IS_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void logWarn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void logException(Throwable t) {
		Log.e(TAG, t.toString(), t);
	}
}
