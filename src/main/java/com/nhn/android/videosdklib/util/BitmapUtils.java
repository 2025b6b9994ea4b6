package com.nhn.android.videosdklib.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class BitmapUtils {

	/**
	 * Largest size with the aspect ratio ratioWidth:ratioHeight that fits in maxWidth x maxHeight,
	 * e.g. (16, 9, 640, 640) gives {640, 360}. A zero ratio gives the box itself.
	 */
	public static int[] computeFitSize(int ratioWidth, int ratioHeight, int maxWidth, int maxHeight) {
		if (ratioWidth <= 0 || ratioHeight <= 0) {
			return new int[] { maxWidth, maxHeight };
		}
		if ((long) ratioWidth * maxHeight > (long) ratioHeight * maxWidth) {
			return new int[] { maxWidth, (int) ((long) maxWidth * ratioHeight / ratioWidth) };
		}
		return new int[] { (int) ((long) maxHeight * ratioWidth / ratioHeight), maxHeight };
	}

	/**
	 * width:height in lowest terms, e.g. (1280, 720) gives {16, 9}. A zero side gives {1, 1}.
	 */
	public static int[] reduceRatio(int width, int height) {
		if (width <= 0 || height <= 0) {
			return new int[] { 1, 1 };
		}
		int a = width, b = height;
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		return new int[] { width / a, height / a };
	}

	/**
	 * Uploads the bitmap as a linear, edge-clamped 2D texture on the current GL context. Returns
	 * the texture name, or 0 for a missing bitmap.
	 */
	public static int createTexture(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return tex[0];
	}
}
