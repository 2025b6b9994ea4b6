/*
 * Scrap toggle made of two stacked images, one for the scrapped look and one for the unscrapped
 * look. setScrapOn and setScrapOff show one image and hide the other, and with animation each also
 * starts a fade-in on the image being shown and a fade-out on the image being hidden.
 * setScrapDefault stores the state and applies the matching look without animation.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;

public class ScrapButton extends LinearLayout {
    private View onImage;
    private View offImage;
    /**
     * Written only by setScrapDefault.
     */
    private boolean scrapped = false;

    public ScrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_scrap_button, this);
        onImage = findViewById(R.id.lsb_scrap_button_image_on);
        offImage = findViewById(R.id.lsb_scrap_button_image_off);
    }

    /**
     * Sets the initial look without animation; true shows the "on" image and false the "off"
     * image.
     */
    public void setScrapDefault(boolean scrap) {
        this.scrapped = scrap;
        if(scrapped) {
            setScrapOn(false);
        }
        else {
            setScrapOff(false);
        }
    }

    public void setScrapOn(boolean animation){
        if (animation) {
            // Visibilities are set to the final state before the fades start, so that state holds
            // once the animations finish.
            onImage.setVisibility(VISIBLE);
            onImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_in_200));
            offImage.setVisibility(GONE);
            offImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_out_200));
        } else {
            onImage.setVisibility(VISIBLE);
            offImage.setVisibility(GONE);
        }
    }

    public void setScrapOff(boolean animation){
        if (animation) {
            // Mirror of setScrapOn: the "off" image fades in and the "on" image fades out.
            onImage.setVisibility(GONE);
            onImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_out_200));
            offImage.setVisibility(VISIBLE);
            offImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_in_200));
        } else {
            onImage.setVisibility(GONE);
            offImage.setVisibility(VISIBLE);
        }
    }
}
