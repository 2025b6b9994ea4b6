/*
 * Plain holder of source media properties that nativeGetMediaInfo fills in, with durations in
 * milliseconds.
 */
package com.nhn.android.videosdklib.encoder;

public class MediaInfo {
	public int nDuration;				/** milisecond*/
	public int nWidth;
	public int nHeight;
	public int nRotate;					/** (0, 90, 180, 270) */
	public int nRatioX;
	public int nRatioY;
	public int nFrameNum;
	public int nFrameDen;
	public int nVideoDuration;			/** milisecond */
	public int nAudioDuration;			/** milisecond */
}
