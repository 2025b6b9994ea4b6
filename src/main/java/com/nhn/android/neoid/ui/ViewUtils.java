package com.nhn.android.neoid.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;

/**
 * View helpers of the in-app browser. The header background and close button images are not in
 * this tree; plain one-colour placeholder images stand in for them.
 */
public class ViewUtils {

	/** Placeholder colour of the header background image. */
	public static final int HEADER_BACKGROUND_DATA = 0xFFF2F2F2;

	/** Placeholder colour of the close button image. */
	public static final int CLOSE_BUTTON_DATA = 0xFF8C8C8C;

	/**
	 * PNG bytes of a 1x1 image of the given placeholder colour, for BitmapFactory.decodeByteArray.
	 */
	public static byte[] decodeBytes(int placeholderColor) {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(placeholderColor);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
