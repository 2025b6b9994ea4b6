/*
 * Integer result codes used by the SDK. Zero means success, and the positive codes name failure
 * causes such as bad input, file I/O, codec setup or combine mismatches. The negative codes are
 * the ones the Java wrapper returns itself: VideoSDK returns ERROR_UNSUPPORTED_PLATFORM when the
 * native libraries were missing at init, and VideoSDKMediaRetriever returns ERROR_NOT_OPENED once
 * it has been released.
 */
package com.nhn.android.videosdklib;

public class ErrorCode {
	/**
	 * The media retriever constructor treats any engine init result other than this value as
	 * failure and throws.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_INVALID_PARAM = 1;
	public static final int ERROR_NOT_SUPPORT = 2;
	public static final int ERROR_USER_ABORT = 3;
	public static final int ERROR_CREATETHREAD = 4;
	public static final int ERROR_RUNNING = 5;
	public static final int ERROR_FILE_READ = 6;
	public static final int ERROR_MEMALLOC_FAILED = 7;
	public static final int ERROR_UNKNOWN_INPUTFORMAT = 8;
	public static final int ERROR_OPEN_INPUTFORMAT = 9;
	public static final int ERROR_VIDEO_INIT_FAILED = 10;
	public static final int ERROR_AUDIO_INIT_FAILED = 11;
	public static final int ERROR_FILE_CANNOT_CREATED = 12;
	public static final int ERROR_PACKET_WRITE_FAILED = 13;
	/**
	 * The COMBINE_NOTSAME codes describe properties that must match across the inputs of a
	 * combine.
	 */
	public static final int ERROR_TWISTSTREAM_FAILED = 14;
	public static final int ERROR_CAPTURE_NOTREADY = 15;
	public static final int ERROR_CAPTURE_OUTOFRANGE = 16;
	public static final int ERROR_COMBINE_NOTSAME_VCODECID = 17;
	public static final int ERROR_COMBINE_NOTSAME_ACODECID = 18;
	public static final int ERROR_COMBINE_NOTSAME_PROFILE = 19;
	public static final int ERROR_COMBINE_NOTSAME_VIDEOSIZE = 20;
	public static final int ERROR_COMBINE_NOTSAME_LEVEL = 21;
	public static final int ERROR_COMBINE_NOTSAME_REFS = 22;
	public static final int ERROR_COMBINE_NOTSAME_BFRAMES = 23;
	
	public static final int ERROR_INTERNAL = -1;
	public static final int ERROR_UNSUPPORTED_PLATFORM = -2;
	public static final int ERROR_NOT_ENOUGH_SPACE = -3;
	public static final int ERROR_ALREADY_OPENED = -4;
	public static final int ERROR_NOT_OPENED = -5;
}
