/*
 * The ids serve two groups of JavaScript dialog texts: a before-unload prompt with its message,
 * title and two buttons, and the general ok, cancel and title texts. Each constant mirrors the
 * R.string field of the same name.
 */
package com.nhn.android.base.res;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.string ids under the names this library reads.
 */
public class StringResources {
    /**
     * The message, the two buttons and the title form one before-unload dialog.
     */
    public static final int js_dialog_before_unload = R.string.js_dialog_before_unload;
    public static final int js_dialog_before_unload_negative_button = R.string.js_dialog_before_unload_negative_button;
    public static final int js_dialog_before_unload_positive_button = R.string.js_dialog_before_unload_positive_button;
    public static final int js_dialog_before_unload_title = R.string.js_dialog_before_unload_title;
    /**
     * Shared button and title texts; js_dialog_title_default is a second, separate title id.
     */
    public static final int js_dialog_cancel = R.string.js_dialog_cancel;
    public static final int js_dialog_ok = R.string.js_dialog_ok;
    public static final int js_dialog_title = R.string.js_dialog_title;
    public static final int js_dialog_title_default = R.string.js_dialog_title_default;
}
