package com.nhn.android.base.res;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.layout ids under the names this library reads.
 */
public class LayoutResources {
    public static final int js_dialog_prompt = R.layout.js_dialog_prompt;
}
