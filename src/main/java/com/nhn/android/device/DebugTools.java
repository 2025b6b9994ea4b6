package com.nhn.android.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.nhn.android.lifecycle.BaseActivity;
import com.nhn.android.logging.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug helpers bound to hardware keys in BaseActivity: they only act while enabled is true.
 * Everything is written to the app's own files folder; nothing is sent off the device.
 */
public class DebugTools {
	private static final String TAG = "DebugTools";

	public static boolean enabled = false;

	/** Logs the memory in use by the process. */
	public static void onVolumeDown(Context context) {
		Runtime rt = Runtime.getRuntime();
		AppLog.debug(TAG, "memory used " + ((rt.totalMemory() - rt.freeMemory()) / 1024) + "KB of "
				+ (rt.maxMemory() / 1024) + "KB");
	}

	/** Draws the view into a PNG file in the app's files folder. */
	public static boolean saveScreenshot(View view) throws IOException {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(view.getContext().getFilesDir(), "screenshot_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}

	/** Writes a short report (device, recent screens) to the app's files folder. */
	public static void sendReport(Context context) {
		File file = new File(context.getFilesDir(), "report_" + System.currentTimeMillis() + ".txt");
		try {
			FileWriter writer = new FileWriter(file);
			try {
				writer.write("model: " + Build.MODEL + "\n");
				writer.write("sdk: " + Build.VERSION.SDK_INT + "\n");
				writer.write("screens: " + BaseActivity.screenStack + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			AppLog.error(TAG, "report not written", e);
		}
	}
}
