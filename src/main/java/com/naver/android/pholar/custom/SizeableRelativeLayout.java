/*
 * Relative layout whose size is forced by its setters: the height is always the stored value, as
 * an exact spec, and the width is exact only when a width was stored.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SizeableRelativeLayout extends RelativeLayout {
    private int width;
    private int height;

    public SizeableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the width to 0, so only the height is forced and the parent's width spec is used.
     */
    public void setHeight(int height){
        this.width = 0;
        this.height = height;
    }

    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: after setSize(300, 200) the layout measures exactly 300x200; after
        // setHeight(200) it takes the parent's width spec and is exactly 200 tall.
        int width = this.width != 0 ? MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY) : widthMeasureSpec;
        int height = MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }
}
