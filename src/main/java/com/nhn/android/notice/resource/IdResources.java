package com.nhn.android.notice.resource;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.id ids under the names this library reads.
 */
public class IdResources {
    public static final int notice_close = R.id.notice_close;
    public static final int notice_promotion_text = R.id.notice_promotion_text;
}
