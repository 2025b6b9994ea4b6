/*
 * Resolves a color resource id to its color value through ContextCompat.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorResolver {
    public static final int getColor(Context context, int id){
        return ContextCompat.getColor(context, id);
    }
}
