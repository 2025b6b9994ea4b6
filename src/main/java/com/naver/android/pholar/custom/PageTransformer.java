package com.naver.android.pholar.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades a page while it slides: fully opaque when centred, half transparent one page away. Pages
 * further off screen are left as they are.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            return;
        }
        page.setAlpha(1f - (1f - MIN_ALPHA) * Math.abs(position));
    }
}
