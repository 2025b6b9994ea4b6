package com.nhn.android.videosdklib.util;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Hands the app's assets, which hold the filter lookup images, to libPholarFilter.so.
 */
public class FilterAssetLoader {

	public static void init(Context context) {
		nativeSetAssetManager(context.getApplicationContext().getAssets());
	}

	private static native void nativeSetAssetManager(AssetManager assetManager);
}
