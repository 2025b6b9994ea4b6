/*
 * Callback that receives a selected name as a single string.
 */
package com.naver.android.pholar.endpage;

public interface OnNameSelectListener {
    void onNameSelected(String name);
}
