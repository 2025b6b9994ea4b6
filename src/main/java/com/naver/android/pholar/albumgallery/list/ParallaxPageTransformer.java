package com.naver.android.pholar.albumgallery.list;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.naver.android.pholar.R;

/**
 * Every page must contain fag_pic, because the lookup result is used without a null check.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Pages beyond -1 or 1 are not touched, so they keep the translation they last received.
        View parallaxView = view.findViewById(R.id.fag_pic);

        // the picture moves at half the page's speed
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left
        } else if (position <= 0) { // [-1, 0]
            // Example: pageWidth 1080 at position -0.5 gives translationX 270, offsetting half of
            // the page's 540 shift to the left.
            parallaxView.setTranslationX(pageWidth * -position / 2);
        } else if (position <= 1) { // [0, 1]
            parallaxView.setTranslationX(pageWidth * -position / 2);
        }
    }
}
