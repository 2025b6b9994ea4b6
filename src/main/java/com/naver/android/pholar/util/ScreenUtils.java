/*
 * Reads screen size and density from the application's display metrics, which are captured once
 * when the class loads. It also looks up the status bar height and the network country code.
 * MainApplication must already have its instance when this class is first touched, since the
 * static initializers call it.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.naver.android.pholar.MainApplication;

public class ScreenUtils {
    /**
     * Must stay above thumbnailWidth: static fields initialize in source order, and thumbnailWidth
     * reads this field through getScreenWidth.
     */
    private static DisplayMetrics displayMetrics = MainApplication
            .getInstance().getResources().getDisplayMetrics();

    private static int cachedDensityBucket;
    /**
     * 93 percent of the screen width, fixed at class load; a 1080-pixel screen gives 1004.
     */
    public static final int thumbnailWidth = getScreenWidth() * 93 / 100;
    public static int extraOffset = 0;

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static int getDensityDpi() {
        // Converts the density scale to dpi, truncating; a scale of 2.625 gives 420.
        return (int) (displayMetrics.density * 160.0f);
    }

    /**
     * Maps dpi to a bucket from 1 to 6 using exclusive lower bounds, so exactly 320 dpi is 4 and
     * 420 is 5. The result is always positive, so it is cached after the first call.
     */
    public static int getDensityBucket() {
        if (cachedDensityBucket > 0)
            return cachedDensityBucket;

        final int dpi = getDensityDpi();

        if (dpi > 480) {
            cachedDensityBucket = 6; // xxxhdpi
        } else if (dpi > 320) {
            cachedDensityBucket = 5; // xxhdpi
        } else if (dpi > 240) {
            cachedDensityBucket = 4; // xhdpi
        } else if (dpi > 160) {
            cachedDensityBucket = 3; // hdpi
        } else if (dpi > 120) {
            cachedDensityBucket = 2; // mdpi
        } else {
            cachedDensityBucket = 1; // ldpi
        }

        return cachedDensityBucket;
    }

    public static String getNetworkCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getNetworkCountryIso();
    }
    
    /**
     * Returns 0 when the platform dimension resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
