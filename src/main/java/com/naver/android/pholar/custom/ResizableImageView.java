/*
 * Image view that sizes itself to its drawable's proportions inside the offered box; without a
 * drawable it measures normally.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if(d!=null) {
            int width;
            int height;
            // Compares the box's height-to-width ratio with the drawable's. Example: a 1000x2000
            // box and a 400x300 drawable give 2.0 > 0.75, so the width fills at 1000 and the
            // height is ceil(750) = 750.
            if((float)MeasureSpec.getSize(heightMeasureSpec)/MeasureSpec.getSize(widthMeasureSpec) >
                    (float)(d.getIntrinsicHeight()) / d.getIntrinsicWidth()){
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = (int)Math.ceil((float)width* d.getIntrinsicHeight() / d.getIntrinsicWidth());
            }else{
                // Example: a 1000x500 box and a 400x300 drawable give 0.5, which is not above
                // 0.75, so the height fills at 500 and the width is ceil(666.67) = 667.
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = (int)Math.ceil((float)height *d.getIntrinsicWidth()/d.getIntrinsicHeight());
            }
            setMeasuredDimension(width, height);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
