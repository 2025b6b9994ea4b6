package com.naver.android.pholar.custom;

import android.view.View;

/**
 * Receives the single and double taps of DoubleTabView, DoubleTabImageView and the video player.
 */
public interface HeaderFooterSetter {
    public void onSingleTap(View view);
    public void onDoubleTap(View view);
}
