package com.nhn.android.notice.resource;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.string ids under the names this library reads.
 */
public class StringResources {
    public static final int notice_dont_show_agin_text = R.string.notice_dont_show_agin_text;
    public static final int notice_promotion_text = R.string.notice_promotion_text;
    public static final int notice_popup_ok = R.string.notice_popup_ok;
}
