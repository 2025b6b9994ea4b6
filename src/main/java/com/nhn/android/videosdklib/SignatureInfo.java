/*
 * A bitmap overlay and its position, passed along with an encode request.
 */
package com.nhn.android.videosdklib;

import android.graphics.Bitmap;

public class SignatureInfo {
	public Bitmap signature;
	public int posX;
	public int posY;
}
