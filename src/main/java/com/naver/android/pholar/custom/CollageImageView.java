/*
 * Loads a collage image with Glide and sizes itself by one of three rules. FILL_VERTICAL gravity
 * takes the exact height from its parent. Flexible height with a landscape original uses 3:4 of
 * the width. Every other case is square. The original dimensions from loadImage drive the
 * landscape check, so they must be set before the next measure.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.scheme.SchemeRouter;

import org.apache.commons.lang3.StringUtils;

public class CollageImageView extends ImageView {

    /**
     * Stay 0 until a valid URL is loaded, so the landscape check fails until then.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;
    private boolean flexibleHeightEnabled = false;
    private int layoutGravity = 0;

    public CollageImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutGravity(int layoutGravity){
        this.layoutGravity = layoutGravity;
    }

    public void setFlexibleHeightEnabled(boolean flexibleHeightEnabled) {
        this.flexibleHeightEnabled = flexibleHeightEnabled;
    }

    /**
     * A blank or unsupported URL shows the placeholder and leaves the stored original sizes
     * unchanged. Any exception from rewriting the URL or starting Glide is logged, not thrown.
     */
    public void loadImage(String url, int originalWidth, int originalHeight) {
        if (StringUtils.isBlank(url) || !SchemeRouter.isSupportedUrl(url)) {
            setImageResource(R.drawable.noimage_big);
            return;
        }
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;

        try {
            String newUrl = ServerHostRewriter.rewriteImageUrl(url);
            Glide.with(getContext()).load(newUrl).into(this);
        } catch (Exception e) {
            Logger.logError("CollageImageView", "can't load image with Glide");
        }
    }

    /**
     * Example with flexible height and a 1200x800 original: a width of 400 gives an exact height
     * of 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (layoutGravity == Gravity.FILL_VERTICAL) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        } else if (flexibleHeightEnabled && originalWidth > originalHeight) {
            float scale = 0.75f;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(widthSize * scale), MeasureSpec.EXACTLY));
        } else {
            // Reusing the width spec as the height spec makes the view square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
