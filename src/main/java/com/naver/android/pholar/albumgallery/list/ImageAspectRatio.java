/*
 * Sorts an image's shape by its height-to-width ratio into portrait, near-square or landscape, and
 * holds one dp converted to pixels.
 */
package com.naver.android.pholar.albumgallery.list;

import com.naver.android.pholar.util.DisplayUtil;

public class ImageAspectRatio {

	private static int gridColumns;
	private static int thumbSize;
	private static int spacing;
	private static int borderWidth;
	private static int cornerRadius;
	private static int padding;
	private static int margin;
	private static int cellWidth;
	private static int cellHeight;

	/**
	 * 이미지의 높낮이를 분류
	 * 
	 * @param width
	 * @param height
	 * @return 2: 세로 , 0 : 정방형에 가까움, 1: 가로
	 */
	public static int classifyRatio(int width, int height) {
		// Example: 800 wide by 1000 high gives 1.25, above 1.16, so 2; 1200 by 800 gives 0.67,
		// below 0.87, so 1. Zero width with positive height gives infinity and returns 2; zero by
		// zero gives NaN, which fails both tests and returns 0.
		final double ratio = (float) height / width;
		if (ratio > 1.16)
			return 2;
		else if (ratio < 0.87)
			return 1;
		else
			return 0;
	}

	/**
	 * Computed once when the class is loaded.
	 */
	public static final int ONE_DP = DisplayUtil.dpToPx(1f);
}
