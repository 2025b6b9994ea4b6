/*
 * Frame layout whose height is always the offered width times a ratio set by setSizeRatio; the
 * ratio is 1, so the layout is square, until it is set.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizableFrameLayout extends FrameLayout {

    private float aspectRatio = 1.0f;

    public ResizableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeRatio(int width, int height){
        if(width!=0) {
            // Example: setSizeRatio(400, 300) gives 0.75; a width of 0 is ignored and the previous
            // ratio stays.
            aspectRatio = (float)height/(float)width;
        }
    }

    public void resetRatio(){
        aspectRatio  = 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an offered width of 1080 with ratio 0.75 gives an exact height of 810; the
        // parent's height spec is ignored, and the cast drops fractions.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        (int)(MeasureSpec.getSize(widthMeasureSpec)*aspectRatio),
                        MeasureSpec.EXACTLY));
    }
}
