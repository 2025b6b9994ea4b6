/*
 * Encoding options handed to the engine; any field left unset keeps the default shown, and width
 * and height start at zero.
 */
package com.nhn.android.videosdklib;

public class EncodeParam {
	public int videoBitrate = 3000000;
	public FilterType filterType = FilterType.NONE;
	public int startTime = 0;
	public int endTime = 0;
	public int audioBitrate = 96000;
	public boolean bUseHWEncoder = true;
	public int width;
	public int height;
	public int minDuration = 0;
}
