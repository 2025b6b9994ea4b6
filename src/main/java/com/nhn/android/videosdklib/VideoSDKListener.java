/*
 * A callback interface for progress and errors; the type argument is one of the TYPE_ constants,
 * identifying which operation is reporting.
 */
package com.nhn.android.videosdklib;

public interface VideoSDKListener {
	public enum STATUS {
		PROGRESSING,
		COMPLETE
	}
	
	public final static int TYPE_COMBINE	= 0;
	public final static int TYPE_ENCODE	= 1;
	public final static int TYPE_TRUNCATE	= 2;
	public final static int TYPE_BITMAP_FILTER = 3;
	public void onProgress(int type, STATUS status, int nPercent);
	public void onError(int type, int nError);
}
