/*
 * Loads a remote image URL into this ImageView with Glide, clearing the old picture first and
 * optionally playing a view animation once the bitmap arrives. loadImage checks and rewrites the
 * URL, records it in imageUrl, then either lets Glide fill the view directly (a non-animated
 * request whose URL MapLruCache reports as present) or preloads a bitmap whose listener sets it on
 * the view itself. imageUrl is shared state: the listener compares each result's model against it
 * so that a late result for an earlier URL is dropped. The callback methods hand loading to
 * GifUtils instead.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.R;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.GifUtils;

import org.apache.commons.lang3.StringUtils;

public class UrlSetableImageView extends ImageView {
    /**
     * Animation resource played after a listener-delivered bitmap is set; 0 or below means no
     * animation.
     */
    private int animationResId = 0;
    /**
     * Last accepted URL after host rewriting; the listener shows only bitmaps whose model equals
     * it.
     */
    private String imageUrl;

    public UrlSetableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageAnimation(int resId) {
        animationResId = resId;
    }

    /**
     * Same as loadImage(url, false, 0), so no bitmap adjustment, though a stored animation still
     * plays on the listener path.
     */
    public void setImageUrl(String imageUrl) {
        loadImage(imageUrl, false, 0);
    }

    /**
        애니메이션 동작 이미지 요청
     */
    public void loadImage(String imageUrl, final boolean animate, final int radius) {

        // Blank or unsupported URLs return before anything changes, so the previous image and
        // imageUrl stay as they were.
        if (StringUtils.isBlank(imageUrl) || !SchemeRouter.isSupportedUrl(imageUrl)) {
            return;
        }

        // Rewritten before storing because the listener receives this rewritten string as its
        // model and compares it with imageUrl.
        imageUrl = ServerHostRewriter.rewriteImageUrl(imageUrl);
        this.imageUrl = imageUrl;
        // Cleared now so the prior picture is not shown while the new one loads.
        setImageBitmap(null);

        try {
            // Animated requests always take the listener path, even when the URL is cached,
            // because only that path can adjust the bitmap and start the animation.
            if(animate == false && MapLruCache.contains(imageUrl)) {
                Glide.with(getContext()).load(imageUrl).into(this);
            } else {
                // preload() targets no view, so the listener itself must set the bitmap; returning
                // false leaves Glide's default handling in place.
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
                        // The failure drawable is set without the imageUrl check, so a failure for
                        // an earlier URL still replaces what the view shows.
                        setImageResource(R.drawable.loading_fail_360_360_v01);
                        return false;
                    }

                    public boolean onBitmapReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Example: loadImage(A) then loadImage(B); if A's bitmap arrives
                        // afterwards, model A differs from imageUrl B and the result is ignored.
                        if (resource == null || !StringUtils.equals(model, UrlSetableImageView.this.imageUrl)) {
                            return false;
                        }

                        // animate decides whether the bitmap passes through
                        // DisplayUtil.adjustBitmap with radius; animationResId separately decides
                        // whether the animation starts after it is set.
                        if (animate) {
                            if (UrlSetableImageView.this.animationResId > 0) {
                                setImageBitmap(DisplayUtil.adjustBitmap(resource, radius));
                                startAnimation(AnimationUtils.loadAnimation(
                                        UrlSetableImageView.this.getContext(), UrlSetableImageView.this.animationResId));
                            } else {
                                setImageBitmap(DisplayUtil.adjustBitmap(resource, radius));
                            }
                        } else {
                            if (UrlSetableImageView.this.animationResId > 0) {
                                setImageBitmap(resource);
                                startAnimation(AnimationUtils.loadAnimation(
                                        UrlSetableImageView.this.getContext(), UrlSetableImageView.this.animationResId));
                            } else {
                                setImageBitmap(resource);
                            }
                        }

                        return false;
                    }
                }).preload();
            }
        } catch (Exception ignored) { }
    }

    public void loadImageWithCallback(String imageUrl, GifUtils.GifLoadCallback callback) {
        loadImageWithCallbackOptions(imageUrl, callback, false);
    }

    /**
     * skipCache true goes to GifUtils.loadGifInternal with extra true flags, otherwise to
     * GifUtils.loadGif; neither path updates imageUrl.
     */
    public void loadImageWithCallbackOptions(String imageUrl, GifUtils.GifLoadCallback callback, boolean skipCache) {
        if (skipCache) {
            GifUtils.loadGifInternal(getContext(), imageUrl, this, true, callback,
                    true, true);
        } else {
            GifUtils.loadGif(getContext(), imageUrl, this, true, callback);
        }
    }

    /**
     * Returns the rewritten URL of the last accepted loadImage call, or null if none was accepted.
     */
    public String getImageUrl() {
        return this.imageUrl;
    }
}
