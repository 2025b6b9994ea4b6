/*
 * Plain data for one sticker category: download id, preview, count, size, version.
 */
package com.naver.android.pholar.sticker;

public class StickerInfo {
	public String downloadId;
	public String imageUrl;
	public int count;
	public String title;
	public float size;

	public int version;
}
