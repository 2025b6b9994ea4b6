/*
 * Opens a video through the engine singleton to pull out frames. The constructor checks that the
 * file exists, initialises the engine's retriever and caches its MediaInfo; the object stays
 * usable until release. Frame requests pass times, sizes and a fitted output size to the engine,
 * which sends frames to an OnFrameListener. Width and height are swapped when the rotation is 90
 * or 270. finalize throws if release was never called.
 */
package com.nhn.android.videosdklib;

import android.graphics.Bitmap;

import com.nhn.android.videosdklib.encoder.MediaInfo;
import com.nhn.android.videosdklib.encoder.PholarEngine;
import com.nhn.android.videosdklib.util.BitmapUtils;

import java.io.File;

public class VideoSDKMediaRetriever {
	private static final String TAG = "VideoSDKMediaRetriever";

    public static final int CAPTURE_STATE_SUCCESS = 0;
    public static final int CAPTURE_STATE_FAILED = 1;
    public static final int CAPTURE_STATE_STOPPED = 2;
    public static final int CAPTURE_STATE_COMPLETE = 3;

    /**
     * Becomes true only after the engine init succeeds; once release sets it false, the query
     * methods return ERROR_NOT_OPENED or 0.
     */
    private boolean mInitMediaRetriver;
	/**
	 * Holds the engine init result; because a non-zero value throws in the constructor, any
	 * constructed object holds 0.
	 */
	private int mLastErrorMessage;
	private MediaInfo mMediaInfo;

	public interface OnFrameListener {
        void onFrame(int nFrameIndex, int index, Bitmap frame, int nStatusCode, int length);
    }

    /**
     * Throws NullPointerException if the file is missing, and IllegalArgumentException carrying
     * the engine code if init fails.
     */
    public VideoSDKMediaRetriever(String pathName) {
        mInitMediaRetriver = false;
        File file = new File(pathName);
        
        if (!file.exists()) {
        	throw new NullPointerException("Source file not found");
        }
        
        mLastErrorMessage = PholarEngine.getInstance().initMediaRetriver(pathName);
        
        if ( mLastErrorMessage != 0 ) {
            throw new IllegalArgumentException("initialize failed - err:" + mLastErrorMessage);
        }
        
        mMediaInfo = PholarEngine.getInstance().getMediaInfo(pathName);
        mInitMediaRetriver = true;
    }

	public int getErrorMessage() {
        return mLastErrorMessage;
    }
	
	/*
	 * requestFrameLists(int[] frameTimes, ...)
	 * event : mode, width, height will use origin size of videoMediaRetrievers
	 */
	public int requestFrameLists(int[] frameTimes, OnFrameListener listener) {
		return requestFrameLists(frameTimes, true, listener);
	}
	
	/**
	 * The frame count fills the mode argument, the ratio pair is used as the source size and the
	 * video size as the target. Both pairs are swapped for 90 or 270, so a 1920x1080 video at 90
	 * is requested as 1080x1920.
	 */
	public int requestFrameLists(int[] frameTimes, boolean exact, OnFrameListener listener) {
		if ( mInitMediaRetriver == false || mMediaInfo == null )
			return ErrorCode.ERROR_NOT_OPENED;
		
		// swap dimensions for rotated video
		if (mMediaInfo.nRotate == 90 || mMediaInfo.nRotate == 270)
			return requestFrameLists(frameTimes, frameTimes.length, mMediaInfo.nRatioY, mMediaInfo.nRatioX,
					mMediaInfo.nHeight, mMediaInfo.nWidth, exact, listener);
		else
			return requestFrameLists(frameTimes, frameTimes.length, mMediaInfo.nRatioX, mMediaInfo.nRatioY,
					mMediaInfo.nWidth, mMediaInfo.nHeight, exact, listener);
	}
	
	public int requestFrameLists(int[] frameTimes, int mode, int srcWidth, int srcHeight, int targetWidth,
			int targetHeight, OnFrameListener listener) {
		return requestFrameLists(frameTimes, mode, srcWidth, srcHeight, targetWidth, targetHeight, true, listener);
	}
	
	public int requestFrameLists(int[] frameTimes, int mode, int srcWidth, int srcHeight, int targetWidth,
			int targetHeight, boolean exact, OnFrameListener listener) {
		if (mInitMediaRetriver == false)
			return ErrorCode.ERROR_NOT_OPENED;

		// Only resultSize[0] and resultSize[1] are used, as the width and height passed to the
		// engine.
		int[] resultSize = BitmapUtils.computeFitSize(srcWidth, srcHeight, targetWidth, targetHeight);
		
		// The engine takes times as longs, so each int is widened into a new array of the same
		// length.
		long[] fillFrameTimes = new long[frameTimes.length];
		for (int i = 0; i < frameTimes.length; i++) {
			fillFrameTimes[i] = frameTimes[i];
		}
		return PholarEngine.getInstance().requestFrameLists(fillFrameTimes, mode, srcWidth, srcHeight,
				resultSize[0], resultSize[1], exact, listener);
	}
	
	/**
	 * Returns 0 after asking the engine to cancel.
	 */
	public int cancelFrameLists() {
		if (mInitMediaRetriver == false)
			return ErrorCode.ERROR_NOT_OPENED;
		
		PholarEngine.getInstance().cancelFrameLists();
		return 0;
	}
	
	public int getDuration() {
		if (mInitMediaRetriver == false)
			return 0;
		
		return mMediaInfo.nDuration;
	}
	
	/**
	 * For rotation 90 or 270 this is the stored height; for example, 1920x1080 with rotation 90
	 * reports 1080.
	 */
	public int getWidth() {
		if (mInitMediaRetriver == false)
			return 0;
		
		if (mMediaInfo.nRotate == 90 || mMediaInfo.nRotate == 270)
			return mMediaInfo.nHeight;
		else
			return mMediaInfo.nWidth;
	}
	
	public int getHeight() {
		if (mInitMediaRetriver == false) 
			return 0;
		
		if (mMediaInfo.nRotate == 90 || mMediaInfo.nRotate == 270)
			return mMediaInfo.nWidth;
		else
			return mMediaInfo.nHeight;
	}
	
	/**
	 * Cancels any pending requests before dropping the listener and closing the retriever. No
	 * state check is made, so a second call repeats these engine calls.
	 */
	public void release() {
		PholarEngine.getInstance().cancelFrameLists();
		
		PholarEngine.getInstance().releaseFrameListener();
		PholarEngine.getInstance().closeMediaRetriver();
		
		mInitMediaRetriver = false;
	}
	
	/**
	 * Throws if still open when finalized, so release must be called before the object is dropped.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mInitMediaRetriver == true) {
			throw new IllegalStateException("VideoSDKMediaRetriver not released");
		}
		
		mMediaInfo = null;
		
		super.finalize();
	}
}
