/*
 * Deletes the "pholar" folder under the app cache once, then records in a preference flag that it
 * is gone so later calls return at once.
 */
package com.naver.android.pholar.setting.disturb;

import android.content.Context;

import com.naver.android.pholar.util.CacheCleanPreference;

import java.io.File;

public class CacheCleaner {

	private Context context;

	public CacheCleaner(Context context) {
		this.context = context;
	}

	public void clearCache() {
		// "Y" marks that the old cache directory has already been removed
		if ("Y".equals(CacheCleanPreference.getCleanedFlag())) {
			return;
		}

		File dir = new File(context.getCacheDir().getPath() + "/pholar");
		if (dir.exists()) {
			deleteRecursively(dir);
			// The flag is written only if the folder really vanished, so a partial delete is
			// retried on the next call.
			if (dir.exists() == false) {
				CacheCleanPreference.setCleanedFlag("Y");
			}
		} else {
			CacheCleanPreference.setCleanedFlag("Y");
		}
	}

	/**
	 * Children go first because File.delete cannot remove a non-empty directory.
	 */
	public static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			final File[] children = file.listFiles();
			for (File child : children)
				deleteRecursively(child);
		}

		file.delete();
	}
}
