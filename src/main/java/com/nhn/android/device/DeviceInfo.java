/*
 * Static checks that let callers branch on the running device. Each check compares either
 * `Build.MODEL`, ignoring case, against given model codes, or `Build.VERSION.SDK_INT` against an
 * API-level threshold. The one exception is the engine check, which reads the static engine type
 * held by `WebEngine`. Every call reads these values fresh, so nothing is cached between checks.
 */
package com.nhn.android.device;

import android.os.Build;

import com.nhn.webkit.WebEngine;

public class DeviceInfo {
    public static boolean modelMatched;

    public static final String[] knownModels = new String[]{
            "SHW-M180S",
            "SHW-M180L",
            "SHW-M180K",
            "SHW-M180W",
    };

    public static boolean isModel(String model) {
        // Both sides are lower-cased before the exact comparison, so "shw-m180s" matches a device
        // reporting "SHW-M180S", but a prefix or partial code does not match.
        return Build.MODEL.toLowerCase().equals(model.toLowerCase());
    }

    public static boolean isAnyModel(String[] modelList) {
        // Returns at the first match, and false for an empty array.
        for (String model : modelList) {
            if (Build.MODEL.toLowerCase().equals(model.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBelowJellyBean() {
        return Build.VERSION.SDK_INT < 16;
    }

    public static boolean isApiBetween8And17() {
        // True for API levels 8 through 17 inclusive, because both bounds are strict.
        return Build.VERSION.SDK_INT > 7 && Build.VERSION.SDK_INT < 18;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isActionBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isBelowJellyBeanMr1() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
    
    public static boolean isBelowKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
    
    public static boolean isSpecialDevice() {
        // The `||` chain stops at the first group that contains the model, so it is true if the
        // device is any one of the listed model codes.
        return isAnyModel(new String[]{"SHV-E250S", "SHV-E250K", "SHV-E250L", "SHV-E250LM"}) ||
                isAnyModel(new String[]{"SM-N900S", "SM-N900K", "SM-N900L"}) ||
                isModel("SHW-M440S") ||
                isAnyModel(new String[]{"SHV-E210S", "SHV-E210K", "SHV-E210L"}) ||
                isAnyModel(new String[]{"SHV-E300S", "SHV-E300K", "SHV-E300L"}) ||
                isAnyModel(new String[]{"SHV-E330S", "SHV-E330K", "SHV-E330L"}) ||
                isAnyModel(new String[]{"LG-F240S", "LG-F240K", "LG-F240L"});
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNaverWebViewEngine() {
        return WebEngine.webViewType ==  WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW;
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
    
    public static boolean isLollipopMr1OrLater() {
    	// 22 is the `LOLLIPOP_MR1` API level, written here as a literal.
    	return Build.VERSION.SDK_INT >= 22;
    }
}
