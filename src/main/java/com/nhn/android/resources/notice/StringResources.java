package com.nhn.android.resources.notice;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.string ids under the names this library reads.
 */
public class StringResources {
    public static final int notice_popup_cancel = R.string.notice_popup_cancel;
    public static final int notice_popup_event_go = R.string.notice_popup_event_go;
    public static final int notice_popup_go = R.string.notice_popup_go;
    public static final int notice_popup_later = R.string.notice_popup_later;
    public static final int notice_popup_ok = R.string.notice_popup_ok;
    public static final int notice_popup_update_now = R.string.notice_popup_update_now;
}
