package com.nhn.android.videosdklib.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.android.videosdklib.EncodeParam;
import com.nhn.android.videosdklib.VideoSDK;

import java.io.File;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Creates the folder that will hold the file at filePath.
	 */
	public static void ensureDirectory(String filePath) {
		File parent = new File(filePath).getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Bytes free for this app on the volume that will hold the file at path.
	 */
	public static long getFreeSpace(String path) {
		File dir = new File(path).getAbsoluteFile();
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir == null ? 0 : dir.getUsableSpace();
	}

	/**
	 * Expected size of the encoded file: video plus audio bitrate over the encoded duration, which
	 * is endTime - startTime when an end is set and the source's duration otherwise.
	 */
	public static long estimateFileSize(String srcPath, EncodeParam param) {
		long durationMs;
		if (param.endTime > 0) {
			durationMs = param.endTime - param.startTime;
		} else {
			durationMs = 0;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(srcPath);
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (duration != null) {
					durationMs = Long.parseLong(duration) - param.startTime;
				}
			} catch (RuntimeException e) {
				VideoLog.logWarn(TAG, "estimateFileSize - cannot read duration: " + e);
			} finally {
				try {
					retriever.release();
				} catch (Exception ignore) {
				}
			}
		}
		long bitsPerSecond = (long) param.videoBitrate + param.audioBitrate;
		return Math.max(0, durationMs) * bitsPerSecond / 8 / 1000;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) VideoSDK.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
