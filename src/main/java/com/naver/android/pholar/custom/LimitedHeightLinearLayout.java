/*
 * Linear layout whose height is capped at DisplayUtil.dpToPx(100) pixels by shrinking any larger
 * height the parent offers before measuring.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.naver.android.pholar.util.DisplayUtil;

public class LimitedHeightLinearLayout extends LinearLayout {
    private final int maxHeight = DisplayUtil.dpToPx(100.0F);

    public LimitedHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // Example: with a cap of 300 px and an offered 500 px, the layout measures against 300; an
        // offer of 200 passes through unchanged.
        if (size > maxHeight){
            // The mode is kept, so EXACTLY becomes exactly the cap and AT_MOST becomes at most the
            // cap.
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
