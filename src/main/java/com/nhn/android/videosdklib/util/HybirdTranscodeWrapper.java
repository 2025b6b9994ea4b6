package com.nhn.android.videosdklib.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Bridge to the native frame conversion of the hardware transcoder (libPholarEngine.so, loaded by
 * PholarEngine): crop, scale, rotate, filter and signature, from the decoder's YUV layout to the
 * encoder's.
 */
public class HybirdTranscodeWrapper {

	/**
	 * Sets up the conversion for frames of srcWidth x srcHeight turned by rotate degrees into
	 * dstWidth x dstHeight, scaled to scaledWidth x scaledHeight before the centre crop.
	 * srcSemiPlanar is true when the decoder output is not planar YUV. The signature is drawn at
	 * (signaturePosX, signaturePosY) when not null. Returns false on failure.
	 */
	public static native boolean InitHybridTranscoder(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			int rotate, int filterType, int scaledWidth, int scaledHeight, boolean srcSemiPlanar,
			int signaturePosX, int signaturePosY, Bitmap signature);

	/**
	 * Converts one decoded frame from src (position/limit on the frame) into dst.
	 */
	public static native void Process(ByteBuffer src, int srcStride, int srcSliceHeight,
			int cropLeft, int cropTop, int cropRight, int cropBottom,
			ByteBuffer dst, int dstStride, int dstSliceHeight);
}
