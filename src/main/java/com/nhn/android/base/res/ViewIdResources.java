package com.nhn.android.base.res;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.id ids under the names this library reads.
 */
public class ViewIdResources {
    public static final int message = R.id.message;
    public static final int value = R.id.value;
}
