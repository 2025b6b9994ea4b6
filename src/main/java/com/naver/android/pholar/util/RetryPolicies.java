/*
 * Supplies Volley retry policies with a 20-second initial timeout. One is created lazily, shared,
 * and allows a single retry; the other is built fresh on every call and allows none.
 */
package com.naver.android.pholar.util;

import com.android.volley.DefaultRetryPolicy;

public class RetryPolicies {

    private static DefaultRetryPolicy defaultRetryPolicy;
    public static DefaultRetryPolicy getDefaultRetryPolicy() {
        if (null == defaultRetryPolicy) {
            defaultRetryPolicy = new DefaultRetryPolicy(
                    20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
        return defaultRetryPolicy;
    }

    public static DefaultRetryPolicy getNoRetryPolicy() {
        return new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

}
