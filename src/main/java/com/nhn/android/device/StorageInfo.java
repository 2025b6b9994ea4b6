/*
 * Reports filesystem capacity through `StatFs` as block count or available blocks times block
 * size. The internal methods measure the system root directory and return whole megabytes. The
 * external methods return raw bytes for the primary external storage, and the text methods format
 * the byte count for any given path. A separate check reports whether external storage is mounted.
 */
package com.nhn.android.device;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class StorageInfo {
	
	/**
	* 단말 시스템 내부의 전체 용량
	*/
	public static long getTotalInternalStorageMb() {
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		// The cast to long comes before the multiply, so 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000 bytes instead of overflowing int; dividing by 1,048,576 then truncates
		// this to 3906 MB.
		return (long)statFs.getBlockCount() * statFs.getBlockSize() / (1024*1024);
	}
	
	/**
	* 단말 시스템 내부의 여유 용량
	*/
	public static long getAvailableInternalStorageMb() {
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		return (long)statFs.getAvailableBlocks() * statFs.getBlockSize() / (1024*1024);
	}

	public static long getUsedInternalStorageMb() {
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		// Each term is truncated to whole megabytes before the subtraction, so the result can
		// differ by one from truncating the exact byte difference.
		return (long)statFs.getBlockCount() * statFs.getBlockSize() / (1024*1024) 
				- (long)statFs.getAvailableBlocks() * statFs.getBlockSize() / (1024 * 1024);
	}
	
	public static long getAvailableExternalStorageBytes() {
		StatFs statFs = new StatFs( Environment.getExternalStorageDirectory().getPath() );
		// Raw bytes rather than megabytes, unlike the internal methods.
		return (long)statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	public static long getTotalExternalStorageBytes() {
		StatFs statFs = new StatFs( Environment.getExternalStorageDirectory().getPath() );
		return (long)statFs.getBlockCount() * statFs.getBlockSize();
	}
	
	public static String getAvailableSpaceText(Context context, File path) {
		StatFs statFs = new StatFs( path.getPath() );
		// `Formatter.formatFileSize` turns the byte count into a short size string with units,
		// using the given context.
		return Formatter.formatFileSize(context, (long)statFs.getAvailableBlocks() * statFs.getBlockSize());
	}
	
	public static String getTotalSpaceText(Context context, File path) {
		StatFs statFs = new StatFs( path.getPath() );
		return Formatter.formatFileSize(context, (long)statFs.getBlockCount() * statFs.getBlockSize());
	}

	/**
	 * 외장 메모리 마운트 여부 파악 메서드
	 */
	public static boolean isExternalStorageAvailable(boolean isWritable) {
		String state = Environment.getExternalStorageState();
		// A read-write mount always counts. A read-only mount counts only when `isWritable` is
		// false, so `isExternalStorageAvailable(true)` on a read-only card returns false, and any
		// other state returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		
		if (!isWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		
		return false;
	}
}
