package com.nhn.android.neoid.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;

/**
 * View helpers of the in-app browser. The header background and close button images are not in
 * this tree; a plain one-colour placeholder image stands in for the background, and a grey one
 * with its word for the close button.
 */
public class ViewUtils {

	/** Placeholder colour of the header background image. */
	public static final int HEADER_BACKGROUND_DATA = 0xFFF2F2F2;

	/** Placeholder word of the close button image. */
	public static final String CLOSE_BUTTON_DATA = "Close";

	/**
	 * PNG bytes of a 1x1 image of the given placeholder colour, for BitmapFactory.decodeByteArray.
	 */
	public static byte[] decodeBytes(int placeholderColor) {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(placeholderColor);
		return toPng(bitmap);
	}

	/**
	 * PNG bytes of a 3:1 grey button image with the given placeholder word in white, for
	 * BitmapFactory.decodeByteArray.
	 */
	public static byte[] decodeBytes(String placeholderWord) {
		Bitmap bitmap = Bitmap.createBitmap(180, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF6E6E6E);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(34);
		paint.setTextAlign(Paint.Align.CENTER);
		new Canvas(bitmap).drawText(placeholderWord, 90, 30 - (paint.ascent() + paint.descent()) / 2, paint);
		return toPng(bitmap);
	}

	private static byte[] toPng(Bitmap bitmap) {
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
