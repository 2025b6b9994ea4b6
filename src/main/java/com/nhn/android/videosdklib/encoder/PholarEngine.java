/*
 * Drives a native media engine as one shared instance. encode, convertGif, combine and truncate
 * each record a TaskModel in mCurrentTask and start a native job, then a Timer polls
 * nativeGetEngineProcess and turns its state and percentage into listener progress, completion or
 * error callbacks. A hardware encode instead reports through VideoTranscoder callbacks and falls
 * back to software if it fails before any progress. Only one job is tracked at a time, because
 * mCurrentTask, mTimer and mHWEncoder are shared fields. Separately, one retriever source can be
 * open at a time for media info, and frame captures arrive from native code through
 * nativeCallbackCapture and are posted to the main thread.
 */
package com.nhn.android.videosdklib.encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.videosdklib.EncodeParam;
import com.nhn.android.videosdklib.SignatureInfo;
import com.nhn.android.videosdklib.VideoSDK;
import com.nhn.android.videosdklib.VideoSDKListener;
import com.nhn.android.videosdklib.VideoSDKMediaRetriever;
import com.nhn.android.videosdklib.VideoSDKPolicy;
import com.nhn.android.videosdklib.hwencoder.EncodeTask;
import com.nhn.android.videosdklib.hwencoder.VideoTranscoder;
import com.nhn.android.videosdklib.policy.DevicePolicy;
import com.nhn.android.videosdklib.util.FileUtils;
import com.nhn.android.videosdklib.util.VideoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PholarEngine {
	/**
	 * Values of result[0] from nativeGetEngineProcess; only FAILED and COMPLETE are acted on, and
	 * every other state is treated as still running.
	 */
	static final int ENGINE_STATE_INIT = 0;
	static final int ENGINE_STATE_PREPARE = 1;
	static final int ENGINE_STATE_RUNNING = 2;
	static final int ENGINE_STATE_STOPPED = 3;
	static final int ENGINE_STATE_COMPLETE = 4;
	static final int ENGINE_STATE_FAILED = 5;

	/**
	 * States passed to nativeCallbackCapture; STOPPED and COMPLETE end a capture and clear
	 * mCaptureProcessing.
	 */
	static final int CAPTURE_STATE_SUCCESS = 0;
	static final int CAPTURE_STATE_FAILED = 1;
	static final int CAPTURE_STATE_STOPPED = 2;
	static final int CAPTURE_STATE_COMPLETE = 3;

	/**
	 * Created during class initialization, and the constructor is private, so every caller shares
	 * this one object and its job fields.
	 */
	private static PholarEngine mPholarEngine = new PholarEngine();

	public static final synchronized PholarEngine getInstance() {
		return mPholarEngine;
	}

	private VideoSDKListener mListener;

	/**
	 * True from a successful capture request until native code reports STOPPED or COMPLETE; it
	 * blocks a second request.
	 */
	private boolean mCaptureProcessing;
	private MediaInfo mMediaInfo;
	private String mRetriverPath;			/** VideoSDKMediaRetriever's source path */

	private VideoSDKMediaRetriever.OnFrameListener mFrameListener;
	private Handler mUiHandler;				/** only used when mFrameListener != null */

	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Set when a job starts and cleared by publishError and publishComplete; null means no job is
	 * being tracked.
	 */
	private TaskModel mCurrentTask;

	private static final String TAG = "PholarEngine";

	private VideoTranscoder mHWEncoder;

	static {
		// loadLib logs and swallows UnsatisfiedLinkError, so a library that fails to load shows up
		// only when a native method that needs it is called.
		loadLib("PholarFilter");

		loadLib("avutil-54");
		loadLib("avcodec-56");
		loadLib("avformat-56");
		loadLib("avfilter-5");
		loadLib("swscale-3");
		loadLib("swresample-1");
		loadLib("PholarEngine");
	}

	private PholarEngine() {}

	/**
	 * Returns 0 once a job has started, -3 when free space is not larger than the size estimate,
	 * or a native error code.
	 */
	public int encode(String srcPath, String destPath, EncodeParam param, SignatureInfo signature) {
        VideoLog.logDebug(TAG, "encode src:" + srcPath + "\n encode dest:" + destPath
                + "\n width:" + param.width + "\n height:" + param.height
                + "\n startTime:" + param.startTime + "\n endTime:" + param.endTime);

        /**
         *  initialize encode process
         */
        mCurrentTask = new TaskModel(1, srcPath, destPath, param, signature);
        FileUtils.ensureDirectory(mCurrentTask.destPath);


		/**
		 *  Check free size.
		 */
		long freeSize = FileUtils.getFreeSpace(destPath);
		long estimatedSize = FileUtils.estimateFileSize(srcPath, param);

		// Equal sizes also fail: with 100 MB free and a 100 MB estimate the listener gets error
		// -3, and the task is dropped.
		if(freeSize <= estimatedSize) {
			publishError(mCurrentTask.jobType, -3);
			return -3;
		}

        /**
         *  start encode
         */
        if(param.bUseHWEncoder && VideoSDKPolicy.canHWEncode()
        		&& VideoSDKPolicy.checkResolution(param.width, param.height)
        		&& !VideoSDKPolicy.isInDeviceBlackList()
        		&& !VideoSDKPolicy.containedContentBlackList(srcPath)) {
			// Hardware is used only when the caller asked for it and every policy check passes;
			// otherwise software encoding runs, and that is not reported as an error.
			return encodeByHWEncoder(mCurrentTask);
		} else {
			return encodeBySWEncoder(mCurrentTask);
		}
    }

	public int convertGif(String srcPath, String destPath, int minDuration) {
		VideoLog.logDebug(TAG, "convertGif src:" + srcPath + "\n encode dest:" + destPath
				+ "\n minDuration:" + minDuration);

		// Only minDuration and the hardware flag are set; the other fields keep EncodeParam's
		// defaults.
		EncodeParam param = new EncodeParam();
		param.minDuration = minDuration;
		param.bUseHWEncoder = false;

		/**
		 *  initialize encode process
		 */
		mCurrentTask = new TaskModel(1, srcPath, destPath, param, null);
		FileUtils.ensureDirectory(mCurrentTask.destPath);


		/**
		 *  Check free size.
		 */
		long freeSize = FileUtils.getFreeSpace(destPath);
		// The estimate here is simply the source file's length.
		long estimatedSize = new File(srcPath).length();

		if(freeSize <= estimatedSize) {
			publishError(mCurrentTask.jobType, -3);
			return -3;
		}

		/**
		 *  start encode
		 */
		return encodeBySWEncoder(mCurrentTask);
	}

    /**
     * Also serves as the fallback for the hardware path, so it can run on whatever thread reports
     * a hardware failure.
     */
    private int encodeBySWEncoder(TaskModel model) {
    	VideoLog.logDebug(TAG, "start SW encoder");
    	// Cleared so that stop() uses the native stop and not a hardware cancel.
    	model.hwEncoding = false;

		if(model.signature != null &&
                model.signature.signature != null &&
                model.signature.signature.getWidth() > 0 &&
                model.signature.signature.getHeight() > 0) {
            // Drawing onto a fresh ARGB_8888 bitmap gives native code that config whatever format
            // the source signature uses.
            Bitmap sig = Bitmap.createBitmap(model.signature.signature.getWidth(),
                    model.signature.signature.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sig);
            canvas.drawBitmap(model.signature.signature, 0, 0, new Paint());

            nativeSetSignature(model.signature.posX, model.signature.posY, sig);

            // Only the temporary copy is recycled; the SignatureInfo bitmap stays with its owner.
            sig.recycle();
        } else {
            // Without a usable signature, -1, -1 and null are passed in place of a position and
            // bitmap.
            nativeSetSignature(-1, -1, null);
        }

        /**
         *  initialize encoding process
         */
        EncodingParam param = new EncodingParam(model.encodeParam);
        // The same object is passed as both the input and the output parameter.
        int result = nativeEncode(model.srcPath, model.destPath, param, param);
        VideoLog.logDebug(TAG, "encode ret:" + result);

		// A non-zero result is reported with jobType 1 and returned, and no polling timer is
		// started.
		if(result != 0) {
			publishError(1, result);
			return result;
		}

        /**
         *  create timer and schedule.
         */
        mTimer = new Timer();
        createTimerTask();

        // First poll after 100 ms, then every 50 ms; the poll and the callbacks it makes run on
        // the Timer's background thread.
        mTimer.schedule(mTask, 100, 50);
        return result;
	}

	private int encodeByHWEncoder(final TaskModel encodeModel) {
    	VideoLog.logDebug(TAG, "start HW encoder");
		encodeModel.hwEncoding = true;

		mHWEncoder = new VideoTranscoder();
		if(mHWEncoder.configure(new VideoTranscoder.ProgressListener() {
			@Override
			public void onProgress(int percent) {
				// A report of 100 counts as completion; every other value is stored in
				// lastProgress for the fallback decision.
				if(percent == 100) {
					publishComplete();
				} else {
					encodeModel.lastProgress = percent;
					publishProgress(percent);
				}
			}

			@Override
			public void onFailed(String msg) {
				// lastProgress starts at -1, so a failure before any progress, or at 0, retries
				// with software; later failures end the job with error -1.
				if(encodeModel.lastProgress <= 0) {
					VideoLog.logWarn(TAG, "Fail over to SW Encoding");

					if(!TextUtils.isEmpty(msg) && msg.contains("Not support input color format")) {
						DevicePolicy.INSTANCE.setUnsupportedColorSpaceDevice(true);
					}

					encodeBySWEncoder(encodeModel);
				} else {
					publishError(1, -1);
					VideoLog.logWarn(TAG, msg);
				}
			}
		}, new EncodeTask(encodeModel.srcPath, encodeModel.destPath, encodeModel.encodeParam, encodeModel.signature))) {
			// Returns 0 at once; completion and errors come later through the listener.
			mHWEncoder.start();
			return 0;
		}

		// If configure returns false, the job goes straight to software encoding.
		return encodeBySWEncoder(encodeModel);
	}

    public int combine(String[] src, String dest) {
        VideoLog.logDebug(TAG, "combine src_length:" + src.length + "\n combine dest:" + dest);

        /**
         *  initialize combine process
         */
        mCurrentTask = new TaskModel(0, null, dest, null, null);
        FileUtils.ensureDirectory(dest);

    	// Writes a list file for nativeCombine with one line per source: file '<path>' followed by
    	// CRLF. An IOException is printed and reported as error -1, and nativeCombine is not
    	// run.
    	File sbFile = getUniqueNewTXTFile();
    	// Null when the cache folder or the list file cannot be created, because
    	// getUniqueNewTXTFile turns any exception into null.
    	if(sbFile == null) {
    		publishError(0, -1);
    		return -1;
    	}
    	String sbName = sbFile.getAbsolutePath();

    	try (FileOutputStream fos = new FileOutputStream(sbFile)) {
    		for(String path : src) {
    			fos.write("file '".getBytes());
    			fos.write(path.getBytes());
    			fos.write("'\r\n".getBytes());
    		}

    		fos.flush();
    	} catch (IOException e) {
    		e.printStackTrace();
    		publishError(0, -1);
    		return -1;
    	}

    	// The native side is given the path of the list file, not the source paths themselves.
    	int result = nativeCombine(sbName, dest);
		if(result != 0) {
			publishError(0, result);
			return result;
		}

		/**
		 *  create timer and schedule.
		 */
        mTimer = new Timer();
        createTimerTask();

        mTimer.schedule(mTask, 100, 50);
        return result;
    }

    /**
     * jobType 2 with no free-space check; the output covers 0 to toTimeInMs.
     */
    public int truncate(String fromPath, String destPath, long toTimeInMs) {
        VideoLog.logDebug(TAG, "truncate src:" + fromPath + "\n dst:" + destPath + "\n duration:" + toTimeInMs);

        /**
         *  initialize truncate process
         */
        mCurrentTask = new TaskModel(2, fromPath, destPath, null, null);
        FileUtils.ensureDirectory(destPath);

        /**
         *  start truncate
         *  in JNI : initialize job
         */
        int result = nativeTruncate(fromPath, destPath, 0, toTimeInMs);
		if(result != 0) {
			publishError(2, result);
			return result;
		}

        /**
         *  create timer and schedule
         */
        mTimer = new Timer();
        createTimerTask();

        mTimer.schedule(mTask, 100, 50);
        return result;
    }


    /**
     * stop the current job
     */
    public void stop() {
    	VideoLog.logDebug(TAG, "stop");

        if(mCurrentTask == null) {
            return;
        }

        // if using HW encoder
        if(mCurrentTask.jobType == 1 && mCurrentTask.hwEncoding) {
        	mHWEncoder.cancel();
        	return;
        }

        // The timer is cancelled before the native stop so that no later poll reports that stop as
        // an error; mCurrentTask stays set, and no callback is sent from here.
        stopTimerTask();

        nativeStop();
    }

    /** Turns native logging on or off. */
    public void setLog(boolean enable) {
        nativeSetLog(enable);
    }

    /**
     * Open input media file for retrieving
     * @param src
     * @return 0 = success, -4 = a source is already opened, otherwise native error
     */
    public synchronized int initMediaRetriver(String src) {
		// Only one source may be open at a time; close it with closeMediaRetriver before opening
		// another.
		if(!TextUtils.isEmpty(mRetriverPath)) {
			VideoLog.logWarn(TAG, "initMediaRetriver failed - already opened oldSrc:" + mRetriverPath);
			return -4;
		}

    	int res = nativeOpenMedia(src);
    	VideoLog.logDebug(TAG, "initMediaRetriver src:" + src +"\nres:" + res);

    	// The path is kept only on success, so a failed open leaves the retriever closed.
    	if(res == 0) {
    		mRetriverPath = src;
    	}
    	return res;
    }

    /** <p> Get Media Info. </p>
     * @param path File Path
     * @return media info of the file
     * */
    public synchronized MediaInfo getMediaInfo(String path) {
		// For the open source the info is read once and cached until closeMediaRetriver clears it.
		if(mRetriverPath != null && mRetriverPath.equals(path)) {
	    	if (mMediaInfo == null) {
	    		mMediaInfo = new MediaInfo();
	    		nativeGetMediaInfo(mMediaInfo);
	    	}

	    	return mMediaInfo;
		} else {
			// Another path is opened, read and closed again; if a different source is already
			// open, initMediaRetriver returns -4 and the caller gets a MediaInfo with all fields
			// zero.
			MediaInfo info = new MediaInfo();
			if(initMediaRetriver(path) == 0) {
				nativeGetMediaInfo(info);

				closeMediaRetriver();
			}

			return info;
		}
    }

    /**
	 * Close current opened file.
	 * @return 0 = success, -5 = no source was opened, otherwise native error
	 */
    public synchronized int closeMediaRetriver() {
		if(TextUtils.isEmpty(mRetriverPath)) {
			VideoLog.logWarn(TAG, "closeMediaRetriver failed - source was not opened");
			return -5;
		}

    	int res = nativeCloseMedia();
    	VideoLog.logDebug(TAG, "closeMediaRetriver src:" + mRetriverPath +"\nres:" + res);

		// On a native error the path and the cache are kept, so the source still counts as open
		// and close can be tried again.
		if(res == 0) {
			mRetriverPath = null;
			mMediaInfo = null;
		}

		return res;
    }

    /** <p> Set capture parameter and start capture process. </p>
     * @param reqTime - capture points
     * @param nCount
     * @param ratioX - crop ratio X (ex: 4)
     * @param ratioY - crop ratio Y (ex: 3)
     * @param imageWidth
     * @param imageHeight
     * @param fast
     * @param l
     * @return 0 = success, 5 = a capture is already in progress, otherwise native error
     * */
    public int requestFrameLists(long[] reqTime, int nCount, int ratioX, int ratioY,
								 int imageWidth, int imageHeight, boolean fast, VideoSDKMediaRetriever.OnFrameListener l) {
    	// The flag is set before the native call and cleared again only when the request fails,
    	// which blocks a second request made in the meantime.
    	if(mCaptureProcessing) {
    		return 5;
    	} else {
    		mCaptureProcessing = true;
    	}

    	mFrameListener = l;
        /* request decoding operation to native */
        int result = nativeRequestFrameLists(reqTime, nCount, ratioX, ratioY, imageWidth, imageHeight, fast, "nativeCallbackCapture");
        VideoLog.logDebug(TAG, "requestFrameLists time:" + reqTime[0] + " rX:" + ratioX + " rY:" + ratioY + " w:" + imageWidth + " h:" + imageHeight + " result:" + result);
        if(result != 0) {
			mCaptureProcessing = false;
		}

        return result;
    }

    public void cancelFrameLists() {
    	VideoLog.logDebug(TAG, "cancelFrameLists - mCapture:" + mCaptureProcessing);

    	// The native cancel runs only while a capture is in progress; the flag stays true until
    	// native code reports STOPPED or COMPLETE.
    	if(mCaptureProcessing) {
    		nativeCancelFrameLists();
    	}
    }

	/** Call by native - Processing Callback. This is JNI Callback function. Do not change method name. */
    public void nativeCallbackCapture(int state, long reqTime, Bitmap bmp, int nframe, int framelist) {
    	callbackCapture(state, reqTime, bmp, nframe, framelist);
    }

	/** Handles a captured frame and forwards it to the frame listener. */
	public void callbackCapture(int state, long reqTime, Bitmap bmp, int nframe, int framelist) {
		VideoLog.logDebug(TAG, "callbackCapture state:" + state + " time:" + reqTime);

		// The flag is cleared before the listener check, so a capture can finish even after
		// releaseFrameListener.
		if(state==CAPTURE_STATE_STOPPED || state == CAPTURE_STATE_COMPLETE) {
			mCaptureProcessing = false;
		}

		// With no listener the native bitmap is recycled and the frame is dropped.
		if(mFrameListener == null) {
			if(bmp!=null) {
				bmp.recycle();
			}
			return;
		}

		// On success the frame is copied into a new mutable bitmap and the native one is recycled;
		// a null or empty bitmap reaches the listener as null.
		if(state==CAPTURE_STATE_SUCCESS) {
			Bitmap b=null;
			if(state==CAPTURE_STATE_SUCCESS) {
				if(bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
					b=bmp.copy(bmp.getConfig(), true);
				}
			}

			if(bmp!=null) {
				bmp.recycle();
			}

			// reqTime is narrowed to int milliseconds, so 3000L arrives as 3000.
			publishFrameListener(state, (int)reqTime, b, nframe, framelist);
		} else {
			// Failed, stopped and complete states reach the listener with time, frame values and
			// bitmap all empty.
			publishFrameListener(state, 0, null, 0, 0);
		}
	}

	private void publishFrameListener(final int captureState, final int timeMillis, final Bitmap bitmap, final int nframe, final int framelist) {
		if(mFrameListener == null) {
			return;
		}

		// Created on the main looper, so onFrame always runs on the UI thread.
		if(mUiHandler == null) {
			mUiHandler = new Handler(Looper.getMainLooper());
		}

		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again when the post runs, so frames posted before releaseFrameListener
				// are dropped.
				if(mFrameListener != null && mUiHandler != null) {
					mFrameListener.onFrame(captureState, timeMillis, bitmap, nframe, framelist);
				}
			}
		});
	}

    public void releaseFrameListener() {
    	mFrameListener = null;
        mUiHandler = null;
    }

    /**
     * Clearing mCurrentTask here makes later timer runs return early and makes publishProgress do
     * nothing.
     */
    private void publishError(int jobType, int reason) {
    	VideoLog.logWarn(TAG, "onError jobType:" + jobType + " reason:" + reason);

		if(mListener != null) {
			mListener.onError(jobType, reason);
		}

		mCurrentTask = null;
	}

    private void publishProgress(int progress) {
		if(mListener != null && mCurrentTask != null) {
			mListener.onProgress(mCurrentTask.jobType, VideoSDKListener.STATUS.PROGRESSING, progress);
		}
	}

	private void publishComplete() {
		if(mCurrentTask == null) {
			return;
		}

		// The time is counted from TaskModel creation, so it includes the space check and setup.
		final long consumeTime = System.currentTimeMillis() - mCurrentTask.startTime;
		VideoLog.logDebug(TAG, "=== Complete consumedTime:" + consumeTime);

		if(VideoSDK.IS_DEBUG) {
			final boolean hwMode = mCurrentTask.hwEncoding;
			// The toast is posted to the main looper because this can run on the timer thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(VideoSDK.getAppContext(), (hwMode ? "HW " : "SW ") + "Encoded: " + consumeTime, Toast.LENGTH_SHORT).show();
				}
			});
		}

		if(mListener != null) {
			mListener.onProgress(mCurrentTask.jobType, VideoSDKListener.STATUS.COMPLETE, 100);
		}

		mCurrentTask = null;
	}

    public void setListener(VideoSDKListener l) {
    	// Logs true when the listener is being cleared, because it prints l == null.
    	VideoLog.logDebug(TAG, "setListener listener:" + (l == null));
        mListener = l;
    }

	public VideoSDKListener getListener() {
		return mListener;
	}

	public boolean setAppName(String name)
	{
		VideoLog.logDebug(TAG, "setAppName name:" + name);
		// A null name throws NullPointerException before the native call; the bytes use the
		// platform default charset.
		return nativeSetAppName(name.getBytes());
	}

	//************************************************
	// Private Utility Methods
	//************************************************

	private static String getYYYYMMDDHHMMSS() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0, hence month + 1; the result is the year, then month, day,
		// hour, minute and second as two digits each, then milliseconds as three digits.
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		int sec = now.get(Calendar.SECOND);
		int ms = now.get(Calendar.MILLISECOND);

		String result = String.format(Locale.getDefault(),
				"%d%02d%02d%02d%02d%02d%03d", year, month + 1, day, hour, min, sec, ms);
		return result;
	}

	/**
	 * Tries prefix_timestamp_0 plus the suffix, then _1, _2 and so on, until a name is not taken
	 * in the folder.
	 */
	private static java.io.File createUniqueFile(String prefix, String suffix, java.io.File folder) throws IOException
	{
		String pref = getYYYYMMDDHHMMSS();
		String fileNm0 = String.format("%s_%s_%d%s", prefix, pref, 0, suffix);
		java.io.File f0 = new java.io.File(folder, fileNm0);

		int i = 0;
		while(f0.exists())
		{
			i++;

			String fileName = String.format("%s_%s_%d%s", prefix, pref, i, suffix);
			f0 = new java.io.File(folder, fileName);
		}

		f0.createNewFile();
		return f0;
	}

	private static File getCacheDir() {
		// getExternalCacheDir returns null when external storage is unavailable; the resulting
		// exception is caught by getUniqueNewTXTFile.
		File tempFolder = new File(VideoSDK.getAppContext().getExternalCacheDir().getAbsolutePath());
		if (!tempFolder.exists()) {
			tempFolder.mkdirs();
		}

		return tempFolder;
	}

	private static File getUniqueNewTXTFile()
	{
		try {
			java.io.File tempFolder = getCacheDir();
			return createUniqueFile("sb", ".txt", tempFolder);
		} catch (Exception e) {
			return null;
		}
	}

	/** According to task type, check progress, send progress callback. */
	private void createTimerTask() {
        mTask = new TimerTask() {
            public void run() {
                // A null timer or task means the job was stopped or has already reported, so this
                // run does nothing.
                if (mTimer == null || mCurrentTask == null) {
                    // cancel happened
                    return;
                }

				int[] result = nativeGetEngineProcess();
				// A missing or short result stops polling and reports error -1.
				if (result == null || result.length < 2) {
					// cancel happened, or invalid value
					stopTimerTask();
					publishError(mCurrentTask.jobType, -1);
					return;
				}

				if(result[0] == ENGINE_STATE_FAILED) {
					stopTimerTask();
					// On failure result[1] holds the error code and not a percentage.
					publishError(mCurrentTask.jobType, result[1]);
					return;
				}

				int engineState = result[0];
				int progress = result[1];
				if (engineState == ENGINE_STATE_COMPLETE) {
					VideoLog.logDebug(TAG, "onProgress sw jobType:" + mCurrentTask.jobType + " complete");
					stopTimerTask();

					publishComplete();
					return;
				}

				// If progress is not changed, do not send progress callback.
				if (mCurrentTask.lastProgress == progress) {
					return;
				}

				mCurrentTask.lastProgress = progress;
				publishProgress(progress);
            }
        };
    }

    /** Stop timer task */
    private void stopTimerTask() {
        if (mTimer != null) {
            // Timer.cancel stops later runs, but a run already in progress finishes.
            mTimer.cancel();
            mTask = null;
            mTimer = null;
        }
    }

	//************************************************
    // Native methods
    //************************************************

    static private void loadLib(String sLib) {
		try {
			System.loadLibrary(sLib);
			VideoLog.logDebug(TAG, "JNI loaded - str");
		} catch (UnsatisfiedLinkError e) {
			VideoLog.logError(TAG,"JNI Can't load " + sLib);
		}
	}

    native public int nativeEncode(String fromPath, String toPath, EncodingParam encParam, EncodingParam outEncParam);
    native public int nativeTruncate(String fromPath, String toPath, long from_ms, long to_ms);
    native public int nativeCombine(String srcPath, String outPath);
    native public void nativeSetLog(boolean enable);
    native public int nativeSetSignature(int posX, int posY, Bitmap bitmap);
    native public void nativeStop();
    native public int nativeSetEncodeParam(EncodingParam encParam);
    native public int[] nativeGetEngineProcess();

    // Media Info Retriever.
    native public int nativeOpenMedia(String mediaPath);
    native public boolean nativeGetMediaInfo(MediaInfo mediaInfo);
    native public int nativeCloseMedia();

    native public boolean nativeSetAppName(byte[] appNameUTF8Bytes);

    native public int nativeRequestFrameLists(long[] reqTime, int nCount,
    		int ratioX, int ratioY, int imageWidth, int imageHeight, boolean fast, String methodName);
    native public void nativeCancelFrameLists();

    /**
     * jobType is 0 for combine, 1 for encode and convertGif, and 2 for truncate.
     */
    private class TaskModel {
        public int jobType;
        public String srcPath;
        public String destPath;
        public EncodeParam encodeParam;
        public SignatureInfo signature;
		public long startTime;
		public int lastProgress;
        public boolean hwEncoding;

        public TaskModel(int who, String src, String dest, EncodeParam param, SignatureInfo sig) {
            jobType = who;
            srcPath = src;
            destPath = dest;
            encodeParam = param;
            signature = sig;
			startTime = System.currentTimeMillis();
			// -1 is below any percentage, so the first progress value is always reported and a
			// hardware failure before any progress falls back to software.
			lastProgress = -1;
        }
    }
}
