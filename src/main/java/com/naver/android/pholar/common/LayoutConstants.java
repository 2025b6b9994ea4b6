/*
 * Holds shared pixel sizes, a four-color gradient and device strings, all computed once when the
 * class is first initialized. Each size is the result of DisplayUtil.dpToPx for a fixed dp value,
 * so it depends on what that method returns at that moment and never changes afterward. The device
 * fields copy android.os.Build values.
 */
package com.naver.android.pholar.common;

import android.graphics.Color;
import android.os.Build;

import com.naver.android.pholar.util.DisplayUtil;

public class LayoutConstants {

    // Dimensions
    public static final int HEADER_HEIGHT = DisplayUtil.dpToPx(53);
    /**
     * HEADER, TAB, FOOTER and TOOLBAR all pass 53 through the same dpToPx call, so they always
     * hold equal pixel values.
     */
    public static final int BANNER_HEIGHT = DisplayUtil.dpToPx(216);
    public static final int TAB_HEIGHT = DisplayUtil.dpToPx(53);
    public static final int CARD_HEIGHT = DisplayUtil.dpToPx(325);
    public static final int FOOTER_HEIGHT = DisplayUtil.dpToPx(53);
    public static final int LIST_HEIGHT = DisplayUtil.dpToPx(272);
    public static final int PANEL_HEIGHT = DisplayUtil.dpToPx(461);
    public static final int TOOLBAR_HEIGHT = DisplayUtil.dpToPx(53);
    public static final int DRAWER_HEIGHT = DisplayUtil.dpToPx(170);

    // Colors
    public static final int[] GRADIENT_COLORS = {
            Color.parseColor("#474cfa"),
            Color.parseColor("#5853EB"),
            Color.parseColor("#7C77FF"),
            Color.parseColor("#A09BFF")
    };

    // Margins
    public static final int MARGIN_LARGE = DisplayUtil.dpToPx(60);
    /**
     * Negative dp inputs go straight to dpToPx; the negative offsets here all pass -50, and their
     * positive partners all pass 10.
     */
    public static final int OFFSET_LARGE_NEG = DisplayUtil.dpToPx(-50);

    public static final int MARGIN_SMALL = DisplayUtil.dpToPx(10);
    public static final int OFFSET_TOP_NEG = DisplayUtil.dpToPx(-50);
    public static final int OFFSET_TOP = DisplayUtil.dpToPx(10);
    public static final int OFFSET_BOTTOM_NEG = DisplayUtil.dpToPx(-50);
    public static final int OFFSET_BOTTOM = DisplayUtil.dpToPx(10);
    public static final int OFFSET_START_NEG = DisplayUtil.dpToPx(-50);
    public static final int OFFSET_START = DisplayUtil.dpToPx(10);
    public static final int WIDTH_SMALL = DisplayUtil.dpToPx(120);
    public static final int WIDTH_MEDIUM = DisplayUtil.dpToPx(180);
    public static final int WIDTH_NARROW = DisplayUtil.dpToPx(150);
    public static final int WIDTH_WIDE = DisplayUtil.dpToPx(210);
    public static final int PADDING_TINY = DisplayUtil.dpToPx(5);

    // Paddings
    public static final int PADDING_SMALL = DisplayUtil.dpToPx(65);
    public static final int PADDING_MEDIUM = DisplayUtil.dpToPx(45);
    public static final int SPACING_MEDIUM = DisplayUtil.dpToPx(105);
    public static final int SPACING_LARGE = DisplayUtil.dpToPx(224);
    public static final int SPACING_XLARGE = DisplayUtil.dpToPx(284);
    public static final int INSET_NEG = DisplayUtil.dpToPx(-50);
    public static final int INSET = DisplayUtil.dpToPx(10);
    public static final int PAGE_WIDTH = DisplayUtil.dpToPx(360);
    public static final int PAGE_HEIGHT = DisplayUtil.dpToPx(420);

    // etc.
    public static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;
    public static final String DEVICE_MODEL = Build.MODEL;
    /**
     * String concatenation turns the SDK_INT level into decimal text, so level 23 yields "23".
     */
    public static final String OS_VERSION = Build.VERSION.SDK_INT + "";
    public static final String DEVICE_BRAND = Build.BRAND;


    /**
     * The only non-final field in this class; its text is the same as its name.
     */
    public static String POST_TEMP_SAVE_KEY = "POST_TEMP_SAVE_KEY";
}
