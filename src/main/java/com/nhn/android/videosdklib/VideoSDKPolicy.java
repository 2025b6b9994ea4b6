package com.nhn.android.videosdklib;

import android.os.Build;

import com.nhn.android.videosdklib.policy.DevicePolicy;

public class VideoSDKPolicy {
	public final static String PREF_VIDEO_SDK = "VideoEditorSDK";
	
	/**
	 * Check whether it is possible to use H/W encoder.
	 * NOTE : The H/W encoder requires 4.3 (API 18) or later.
	 * @return boolean a value of whether it is possible to use H/W encoder
	 */
	public static boolean canHWEncode() {
		boolean canHWEncode = true;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			canHWEncode = false;
		}
		return canHWEncode;
	}
	
	/**
	 * Check whether a device is in the black list
	 * @return boolean a value of whether a device is in the black list
	 */
	public static boolean isInDeviceBlackList() {
		return DevicePolicy.INSTANCE.isInBlackList();
	}
	
	
	/**
	 * Check whether the given resolution is able to be encoded by H/W encoder
	 */
	public static boolean checkResolution(int width, int height) {
		// Both sides must be multiples of 16. 1280x720 passes (720 = 45*16), while 1920x1080 fails
		// because 1080 % 16 = 8.
		return !(width%16 != 0 || height%16 != 0);
	}
	
	
	/**
	 * Check whether a content url is in the black list.
	 * Currently always returns false.
	 * @return boolean a value of whether a content url is in the black list
	 */
	public static boolean containedContentBlackList(String contentUrl) {
		return false;
	}
}
