/*
 * URL image view whose height follows a stored width-to-height proportion applied to the offered
 * width; until a size is set it measures square.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;

public class ResizableUrlSetableImageView extends UrlSetableImageView {
    /**
     * Both stay 0 until setSize or setImageUrlWithSize; only their ratio is used in measuring.
     */
    private int width = 0;
    private int height = 0;

    public ResizableUrlSetableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    /**
     * The size is stored before the URL is set, so the next measure already uses the new
     * proportions.
     */
    public void setImageUrlWithSize(String url, int width, int height){
        this.width = width;
        this.height = height;
        setImageUrl(url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (width != 0){
            // Example: offered width 720 with a stored size of 1000x500 gives a measured height of
            // 720 * 0.5 = 360.
            setMeasuredDimension(size, (int)(size * ((float)height/width)));
        } else {
            // With no stored width, the width spec doubles as the height spec and the view is
            // square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
