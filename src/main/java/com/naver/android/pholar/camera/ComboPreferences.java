package com.naver.android.pholar.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera screen's settings (square view, grid guide). getLocal holds the settings of this
 * device's camera screen.
 */
public class ComboPreferences {
    private final SharedPreferences local;

    public ComboPreferences(Context context) {
        local = context.getSharedPreferences(context.getPackageName() + "_preferences_camera", Context.MODE_PRIVATE);
    }

    public SharedPreferences getLocal() {
        return local;
    }
}
