/*
 * Computes pixel sizes for laying out images and grid cells from the screen width. The fit methods
 * scale a source image to a fixed target width while keeping its aspect ratio, then clamp extreme
 * shapes: 16:9 for landscape, and 16:9 or 4:3 for portrait. They return width and height in a map
 * under those two keys. Widths come lazily from ScreenUtils and are cached in static fields, where
 * zero means not yet computed; once cached, a value is never recomputed.
 */
package com.naver.android.pholar.util;

import android.graphics.Color;

import com.naver.android.pholar.MainApplication;

import java.util.HashMap;

public class LayoutSizeUtils {
    /**
     * Zero marks each cached width as not yet computed; the getters fill it on their first call.
     */
    private static int cachedScreenWidth;
    private static int cachedDefaultWidth;
    private static int cachedDefaultHeight;
    private static int cachedThumbWidth;
    private static int cachedMaxWidth;
    private static int cachedMinWidth;
    //status bar height
    private static int statusBarHeight = ScreenUtils.getStatusBarHeight(MainApplication.getAppContext());

    private static int cachedItemWidthSmall = 0;

	private static int cachedSlotI = 0;
	private static int cachedSlotJ = 0;
	
	private static int cachedItemWidthLarge = 0;
	private static int cachedItemWidthMedium = 0;

	/**
	 * Ratios are compared as long side over short side, so both thresholds are above 1.
	 */
	private static float ratioWide = 16.0f/9.0f;
	private static float ratioStandard = 4.0f/3.0f;

	/**
	 * The target width is the screen width and the height keeps the source ratio. Landscape wider
	 * than 16:9 is cut to 16:9; portrait at or beyond 16:9 is cut to 16:9 minus the status bar.
	 * Example on a 1080-pixel screen: 4000x1000 scales to 270 high, ratio 4, so the height becomes
	 * 1080*9/16 = 607. 1000x3000 scales to 3240, ratio 3, so the height becomes 1920 minus the
	 * status bar.
	 */
	public static HashMap<String, Integer> getWideFitSize(int width, int height) {
		HashMap<String, Integer> resultSize = new HashMap<String, Integer>();

		// A zero dimension, which would divide by zero below, falls back to a square of the screen
		// width.
		if ( width == 0 || height == 0) {
            resultSize.put("width", getScreenWidth());
            resultSize.put("height", getScreenWidth());   
			return resultSize;	
		}

        int setWidth = getScreenWidth();
		int setHeight = (setWidth * height) / width;
				
		// When integer scaling rounds the height to zero, the float ratio is infinite and the 16:9
		// clamp still applies. A square source matches neither branch and stays square.
		if (setWidth > setHeight) {
			if (((float) setWidth / (float) setHeight) > ratioWide) {
				setHeight = (setWidth * 9) / 16;
			}
		} else if (setWidth < setHeight) {
				if (((float)setHeight / (float)setWidth) >= ratioWide) {
					setHeight = (setWidth*16)/9 - statusBarHeight;
				}
		} 
		
        resultSize.put("width", setWidth);
        resultSize.put("height", setHeight);
		return resultSize;
	}

    /**
     * Like getWideFitSize, but tall images are capped at 4:3 with no status bar deduction, and the
     * cap applies only strictly beyond 4:3. Example: 1000x2000 on a 1080 screen scales to 2160,
     * ratio 2, so the height becomes 1440.
     */
    public static HashMap<String, Integer> getStandardFitSize(int width, int height) {
        HashMap<String, Integer> resultSize = new HashMap<String, Integer>();

        if (width == 0 || height == 0) {
            resultSize.put("width", getScreenWidth());
            resultSize.put("height", getScreenWidth());

            return resultSize;
        }

        int setWidth = getScreenWidth();
        int setHeight = (setWidth * height) / width;

        if (setWidth > setHeight) {
            if (((float) setWidth / (float) setHeight) > ratioWide) {
                setHeight = (setWidth * 9) / 16;
            }
        } else if (setWidth < setHeight) {
            if (((float) setHeight / (float) setWidth) > ratioStandard) {
                setHeight = (setWidth * 4) / 3;
            }
        }

        resultSize.put("width", setWidth);
        resultSize.put("height", setHeight);

        return resultSize;
    }

    /**
     * Same clamping as getStandardFitSize, based on the width from getThumbWidth instead of the
     * full screen width.
     */
    public static HashMap<String, Integer> getTileFitSize(int width, int height) {
        HashMap<String, Integer> resultSize = new HashMap<String, Integer>();

        if (width == 0 || height == 0) {
            resultSize.put("width", getThumbWidth());
            resultSize.put("height", getThumbWidth());

            return resultSize;
        }

        int setWidth = getThumbWidth();
        int setHeight = (setWidth * height) / width;

        if (setWidth > setHeight) {
            if (((float) setWidth / (float) setHeight) > ratioWide) {
                setHeight = (setWidth * 9) / 16;
            }
        } else if (setWidth < setHeight) {
            if (((float) setHeight / (float) setWidth) > ratioStandard) {
                setHeight = (setWidth * 4) / 3;
            }
        }

        resultSize.put("width", setWidth);
        resultSize.put("height", setHeight);

        return resultSize;
    }

    /**
     * Splits the screen width less 3 dp of spacing into three cells, rounding up on any remainder,
     * and caches the result. Example: a remainder of 1072 pixels gives 1072 % 3 = 1, so the cell
     * is 357 + 1 = 358.
     */
    public static int getGridCellWidth() {
        if (cachedItemWidthLarge > 0)
            return cachedItemWidthLarge;

        int remainder = ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(3.0f);

        switch (remainder % 3) {
            case 0:
                cachedItemWidthLarge = remainder / 3;
                break;
            case 1:
                cachedItemWidthLarge = remainder / 3 + 1;
                break;
            case 2:
                cachedItemWidthLarge = remainder / 3 + 1;
                break;
        }

        return cachedItemWidthLarge;
    }

    /**
     * Same three-way round-up split as getGridCellWidth, with 2 dp of spacing.
     */
    public static int getGridCellWidthSmall() {
        if (cachedItemWidthSmall > 0) return cachedItemWidthSmall;

        int remainder = ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(2.0f);

        switch (remainder % 3) {
            case 0:
                cachedItemWidthSmall = remainder / 3;
                break;
            case 1:
                cachedItemWidthSmall = remainder / 3 + 1;
                break;
            case 2:
                cachedItemWidthSmall = remainder / 3 + 1;
                break;
        }

        return cachedItemWidthSmall;
    }

    /**
     * Same three-way round-up split, with 32 dp removed first.
     */
    public static int getGridCellWidthMedium() {
        if (cachedItemWidthMedium > 0) {
            return cachedItemWidthMedium;
        }

        int remainder = ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(32.0f);
        switch (remainder % 3) {
            case 0:
                cachedItemWidthMedium = remainder / 3;
                break;
            case 1:
                cachedItemWidthMedium = remainder / 3 + 1;
                break;
            case 2:
                cachedItemWidthMedium = remainder / 3 + 1;
                break;
        }

        return cachedItemWidthMedium;
    }

    /**
     * Screen width less 32 dp; this is the base width for getTileFitSize.
     */
    public static int getThumbWidth() {
        if (cachedThumbWidth > 0)
        	return cachedThumbWidth;

        cachedThumbWidth = ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(32.0f);

        return cachedThumbWidth;
    }

    public static int getScreenWidth() {
        if (cachedScreenWidth > 0)
        	return cachedScreenWidth;

        cachedScreenWidth = ScreenUtils.getScreenWidth() ;

        return cachedScreenWidth;
    }

    /**
     * Returns alpha, red, green and blue in that order, each scaled from 0-255 to 0-1.
     */
    public static float[] getColorComponents(int color) {
        return new float[]{
                (float)Color.alpha(color) / 255f,
                (float)Color.red(color) / 255f,
                (float)Color.green(color) / 255f,
                (float)Color.blue(color) / 255f
        };
    }

    /**
     * Width falls back to the screen width when it is not positive, and each ratio part falls back
     * to 1, so the divisor is never zero. Height is width times ratioHeight divided by ratioWidth
     * in integer math, multiplying first. Example: 1080 at 16:9 gives 1080*9/16 = 607.
     */
    public static HashMap<String, Integer> getScaledSize(int width, int ratioWidth, int ratioHeight) {
        width = (width <= 0) ? ScreenUtils.getScreenWidth() : width;
        ratioWidth = (ratioWidth > 0) ? ratioWidth : 1;
        ratioHeight = (ratioHeight > 0) ? ratioHeight : 1;

        HashMap<String, Integer> result = new HashMap<>();
        result.put("width", width);

        if (ratioWidth == 0) {
            result.put("height", width);
        } else {
            int height = width * ratioHeight / + ratioWidth;
            result.put("height", height);
        }

        return result;
    }
}
