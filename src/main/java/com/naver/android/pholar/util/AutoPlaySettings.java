/*
 * Stores and reads an auto-play mode per media type in PreferenceStore: type 1 selects the video
 * key and type 2 the GIF key. The isAutoPlay checks test for modes 0, 1 and 2, and canAutoPlay
 * combines the mode with Wi-Fi state from NetworkUtil.
 */
package com.naver.android.pholar.util;

import android.content.Context;

public class AutoPlaySettings {
    public static void setAutoPlayMode(int type, int autoPlayMode) {
        if (type == 1) {
            PreferenceStore.putInt("videoAutoPlayKey", autoPlayMode);
        } else if (type == 2) {
            PreferenceStore.putInt("gifAutoPlayKey", autoPlayMode);
        }
    }

    /**
     * Any type other than 1 reads the GIF key, while setAutoPlayMode ignores types other than 1
     * and 2. An unset key reads as mode 1.
     */
    public static int getAutoPlayMode(int type) {
        return (type == 1) ?
                PreferenceStore.getInt("videoAutoPlayKey", 1) :
                PreferenceStore.getInt("gifAutoPlayKey", 1);
    }

    public static boolean isAutoPlayOff(int type) {
        return getAutoPlayMode(type) == 0;
    }

    public static boolean isAutoPlayOn(int type) {
        return getAutoPlayMode(type) == 1;
    }

    public static boolean isAutoPlayAlways(int type) {
        return getAutoPlayMode(type) == 2;
    }

    public static boolean canAutoPlay(Context context, int type) {
        if (isAutoPlayOff(type)) {
            return true;
        }
        if (isAutoPlayOn(type) && NetworkUtil.isWifiConnected(context)) {
            return true;
        }
        return false;
    }
}
