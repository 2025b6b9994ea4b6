package com.nhn.android.videosdklib.util;

/**
 * Bridge to the filter code in libPholarFilter.so, which PholarEngine loads. VideoSDK calls it only
 * after init found that library.
 */
public class FilterApplyWrapper {

	/**
	 * Applies filter type (a FilterType code) to ARGB pixels src of width x height, writing dst.
	 */
	public static native void applyFilter(int type, int[] src, int[] dst, int width, int height);
}
