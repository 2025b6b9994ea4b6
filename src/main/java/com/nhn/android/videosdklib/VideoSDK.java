/*
 * A static facade over the engine singleton. init must run first: it stores the application
 * context, then checks that both native libraries are packaged before configuring the engine.
 * Every method except the blacklist ones throws if no context is stored. When the libraries are
 * missing, encode, combine and truncateAt return ERROR_UNSUPPORTED_PLATFORM and
 * applyFilterToBitmap returns null without calling the engine. Bitmap filtering copies the pixels
 * into int arrays, runs the native filter and builds a new ARGB_8888 bitmap.
 */
package com.nhn.android.videosdklib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.videosdklib.encoder.PholarEngine;
import com.nhn.android.videosdklib.policy.DevicePolicy;
import com.nhn.android.videosdklib.util.FilterApplyWrapper;
import com.nhn.android.videosdklib.util.FilterAssetLoader;
import com.nhn.android.videosdklib.util.FileUtils;
import com.nhn.android.videosdklib.util.VideoLog;

import java.io.File;
import java.io.FilenameFilter;

public class VideoSDK {
	private static final String TAG = "VideoSDK";
	private static final String VERSION = "v0.6.0";
	private static final String BUILD_DATE = "20151002_1730";
	/**
	 * Set once setup finishes, including the unsupported-platform path, so later init calls return
	 * at once.
	 */
	private static boolean mInitialized = false;
	/**
	 * Read by checkPlatform; when it is true, the encode, combine, truncate and filter calls
	 * return early.
	 */
	private static boolean mNotSupportedPlatform = false;
	/**
	 * A non-null value is all checkInitialized requires, even if init returned before it finished
	 * setup.
	 */
	private static Context mAppContext = null;
	public static boolean IS_DEBUG = false;
	
	public static void init(Context context, boolean debugEnabled) {
		// The class lock lets only one caller run setup; callers after a finished init keep the
		// first context and debug flag.
		synchronized (VideoSDK.class) {
			if (mInitialized) return;
			
			mAppContext = context;
			IS_DEBUG = debugEnabled;
			StringBuilder sb = new StringBuilder();
			sb.append("===============================================\n");
			sb.append(" VideoEditor_SDK " + VERSION + " " + BUILD_DATE + "\n");
			if (debugEnabled) sb.append(" debug enabled\n");
			sb.append("===============================================\n");
			Log.d(TAG, sb.toString());
			
			// Lists the .so files in the app's native library directory; the platform counts as
			// supported only if both the engine and filter libraries are among them.
			String libDir = mAppContext.getApplicationInfo().nativeLibraryDir;
			File libDirFile = new File(libDir);
			File[] files = libDirFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return !TextUtils.isEmpty(filename) && filename.endsWith(".so");
				}
			});
			
			boolean bEngineLibExist = false;
			boolean bFilterLibExist = false;
			for (File file : files) {
				if (file != null) {
					if (file.getName().equals("libPholarEngine.so")) {
						bEngineLibExist = true;
					}
					else if (file.getName().equals("libPholarFilter.so")) {
						bFilterLibExist = true;
					}
				}
			}
			
			// Marks init done while skipping the engine setup, so later calls short-circuit on
			// mNotSupportedPlatform rather than reach the engine.
			if (!bEngineLibExist || !bFilterLibExist) {
				mNotSupportedPlatform = true;
				Log.w(TAG, "Not supported platform");
				mInitialized = true;
				return;
			}
			
			PholarEngine.getInstance().setLog(false);
			FilterAssetLoader.init(mAppContext);
			
			// The APK path (sourceDir) is passed to the engine as its app name. If the package
			// lookup fails, init logs and returns before setting mInitialized, so a later init
			// call runs setup again.
			String appName = null;
			PackageManager pm = mAppContext.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(mAppContext.getPackageName(), 0);
				ApplicationInfo ai = pi.applicationInfo;
				appName = ai.sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				VideoLog.logError(TAG, e.toString());
				return;
			}
			
			if (appName == null)
				throw new IllegalStateException("ApplicationNotFound");
			
			PholarEngine.getInstance().setAppName(appName);
			
			mInitialized = true;
		}
	}
	
	public static boolean isInitialized() {
		return mInitialized;
	}
	
	public static Context getAppContext() {
		checkInitialized();
		
		return mAppContext;
	}
	
	/**
	 * Only the paths are checked here; param and signInfo go to the engine as given, and the
	 * engine's result code is returned.
	 */
	public static int encode(String srcPath, String dstPath, EncodeParam param, SignatureInfo signInfo) {
		checkInitialized();
		
		if (checkPlatform(1)) return ErrorCode.ERROR_UNSUPPORTED_PLATFORM;
		
		if (srcPath == null || dstPath == null)
			throw new IllegalArgumentException("Source path or dest path is invalid.");
		
		return PholarEngine.getInstance().encode(srcPath, dstPath, param, signInfo);
	}
	
	public static int combine(String[] srcFiles, String dstFile) {
		checkInitialized();
		
		if (checkPlatform(0)) return ErrorCode.ERROR_UNSUPPORTED_PLATFORM;
		
		// A null array or a single file is rejected because a combine needs at least two sources;
		// dstFile is passed on as given.
		if (srcFiles == null || srcFiles.length <= 1)
			throw new IllegalArgumentException("Source video is not enough. minimun 2 videos");
		
		return PholarEngine.getInstance().combine(srcFiles, dstFile);
	}
	
	public static int truncateAt(String srcPath, String dstPath, int time) {
		checkInitialized();
		
		if (checkPlatform(2)) return ErrorCode.ERROR_UNSUPPORTED_PLATFORM;
		
		if (srcPath == null || dstPath == null)
			throw new IllegalArgumentException("Source video path or Target video path is null");
		
		// time goes to the engine unchanged; the engine's code is returned.
		return PholarEngine.getInstance().truncate(srcPath, dstPath, time);
	}
	
	/**
	 * No platform check here, so this goes straight to the engine.
	 */
	public static void stop() {
		checkInitialized();
		
		PholarEngine.getInstance().stop();
	}
	
	public static void setVideoSDKListener(VideoSDKListener l) {
		checkInitialized();
		
		PholarEngine.getInstance().setListener(l);
	}
	
	/**
	 * Like stop, this forwards straight to the engine with no platform or argument checks.
	 */
	public static void convertGif2Mp4(String srcPath, String dstPath, int btVideo) {
		checkInitialized();
		
		PholarEngine.getInstance().convertGif(srcPath, dstPath, btVideo);
	}
	
	/**
	 * Returns null when the platform is unsupported or an allocation runs out of memory, returns
	 * the same bitmap for NONE, and otherwise returns a new ARGB_8888 bitmap.
	 */
	public static Bitmap applyFilterToBitmap(FilterType type, Bitmap bitmap) {
		checkInitialized();
		
		if (checkPlatform(3)) return null;
		
		if (bitmap == null)
			throw new IllegalArgumentException("source image is null");
		
		if (FilterType.NONE.equals(type)) return bitmap;
		
		Bitmap srcBitmap = bitmap;
		// Bitmaps in other configs are first copied to a mutable ARGB_8888 bitmap; running out of
		// memory during the copy returns null.
		if (!Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
			try {
				srcBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			} catch (OutOfMemoryError e) {
				VideoLog.logException(e);
				return null;
			}
		}
		
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		// Two width*height buffers are needed; a 1000x1000 image uses 1,000,000 ints each, about 4
		// MB per array.
		int[] srcArr = new int[width * height];
		int[] dstArr = new int[width * height];
		
		srcBitmap.getPixels(srcArr, 0, width, 0, 0, width, height);
		// Only the temporary copy is recycled, so the caller's bitmap stays usable.
		if (srcBitmap != bitmap) srcBitmap.recycle();
		
		// dstArr receives the filtered pixels, which become the new bitmap below.
		FilterApplyWrapper.applyFilter(type.getType(), srcArr, dstArr, width, height);
		
		Bitmap dstBitmap;
		try {
			dstBitmap = Bitmap.createBitmap(dstArr, width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			VideoLog.logException(e);
			return null;
		}
		return dstBitmap;
	}
	
	private static void checkInitialized() {
		// Checks the stored context rather than mInitialized, so a context kept from an
		// early-returning init passes.
		if (mAppContext == null)
			throw new IllegalStateException("VideoSDK not initialized, init first");
	}

	private static boolean checkPlatform(int Idx) {
		return mNotSupportedPlatform;
	}
	
	/**
	 * Set a device blacklist info URL 
	 * @param urlStr
	 */
	public static void setDeviceBlackListUrl(String urlStr) {
		DevicePolicy.INSTANCE.setDeviceBlackListUrl(urlStr);
	}
	
	/**
	 * Update a device blacklist info from the result of the given API URL.
	 * The listener receives false when the network is not available.
	 */
	public static void updateDeviceBlackList(DevicePolicy.DevicePolicyListener listener) {
		// When no network is available, the listener gets false immediately; otherwise the
		// listener is passed on to the policy update.
		if (FileUtils.isNetworkAvailable()) {
			DevicePolicy.INSTANCE.updateDevicePolicy(listener);
		}
		else {
			listener.onReceived(false);
		}
	}
}
