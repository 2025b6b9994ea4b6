/*
 * Rounded version of the URL image loader: the same check, rewrite, record, clear and
 * bitmap-listener flow, except that every request goes through a Glide bitmap preload with no
 * cache shortcut. onMeasure can pin the view to a fixed pixel size held in width and height. The
 * listener reads imageUrl and animationResId from the outer view when the bitmap arrives, so
 * values changed after loadImage still apply to that result.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.RoundedImageView;
import com.naver.android.pholar.R;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.DisplayUtil;

import org.apache.commons.lang3.StringUtils;

public class UrlSetableRoundedImageView extends RoundedImageView {
    /**
     * Fixed size in pixels for onMeasure; used only when both width and height are positive, so
     * the default 0 leaves measuring to the layout.
     */
    private int width = 0;
    private int height = 0;
    private int animationResId = 0;
    private String imageUrl;

    public UrlSetableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 200 with height 0 falls back to the parent's specs; 200 and 100 measure
        // exactly 200 by 100.
        if (width > 0 && height > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setImageAnimation(int resId) {
        animationResId = resId;
    }

    public void setImageUrl(String imageUrl) {
        loadImage(imageUrl, false, 0);
    }

    /**
        애니메이션 동작 이미지 요청
     */
    public void loadImage(String imageUrl, final boolean animate, final int radius) {

        // Blank or unsupported URLs return with the image and imageUrl unchanged.
        if (StringUtils.isBlank(imageUrl) || !SchemeRouter.isSupportedUrl(imageUrl)) {
            return;
        }

        // Stored in rewritten form so it matches the model Glide hands to the listener.
        imageUrl = ServerHostRewriter.rewriteImageUrl(imageUrl);
        this.imageUrl = imageUrl;
        // Cleared so the old picture does not show while the new bitmap loads.
        setImageBitmap(null);

        try {
            // Preload does not display anything, so the listener sets the bitmap; its false
            // returns keep Glide's default handling.
            Glide.with(getContext()).load(imageUrl).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return onLoadFailed(e, model, target, isFirstResource);
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return onBitmapReady(resource, model, target, isFromMemoryCache, isFirstResource);
                }
                public boolean onLoadFailed(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    // Shown for any failed request, including one for a URL that has since been
                    // replaced.
                    UrlSetableRoundedImageView.this.setImageResource(R.drawable.loading_fail_360_360_v01);
                    return false;
                }

                public boolean onBitmapReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Drops empty results and results for an older URL, e.g. A arriving after
                    // loadImage(B) has set imageUrl to B.
                    if (resource == null
                            || !StringUtils.equals(model, UrlSetableRoundedImageView.this.imageUrl)) {
                        return false;
                    }

                    // animate sends the bitmap through DisplayUtil.adjustBitmap with radius;
                    // animationResId above 0 starts the animation after setting it.
                    if (animate) {
                        if (UrlSetableRoundedImageView.this.animationResId > 0) {
                            setImageBitmap(DisplayUtil.adjustBitmap(resource, radius));
                            startAnimation(AnimationUtils.loadAnimation(
                                    UrlSetableRoundedImageView.this.getContext(),
                                    UrlSetableRoundedImageView.this.animationResId));
                        } else {
                            setImageBitmap(DisplayUtil.adjustBitmap(resource, radius));
                        }
                    } else {
                        if (UrlSetableRoundedImageView.this.animationResId > 0) {
                            setImageBitmap(resource);
                            startAnimation(AnimationUtils.loadAnimation(
                                    UrlSetableRoundedImageView.this.getContext(),
                                    UrlSetableRoundedImageView.this.animationResId));
                        } else {
                            setImageBitmap(resource);
                        }
                    }

                    return false;
                }
            }).preload();
        } catch (Exception ignored) { }
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
