package com.naver.android.pholar.recommend.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.naver.android.pholar.R;

/**
 * 배너 페이지 슬라이딩을 위한 Transformer
 */
public class BannerPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int icurPos = view.getWidth();

        View v = view.findViewById(R.id.frr_image);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
        } else if (position <= 0) { // [-1,0]
            // Shifts the image against the page by half the page width, so it slides at half
            // speed: width 1080 at position -0.5 gives +270.
            v.setTranslationX(icurPos * (-position) / 2);
        } else if (position <= 1) { // (0,1]
            v.setTranslationX(icurPos * (-position) / 2);
        }
    }
}
