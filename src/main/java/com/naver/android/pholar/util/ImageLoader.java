/*
 * Loads remote images into ImageViews with Glide, always passing the URL through
 * ServerHostRewriter and decoding it as a bitmap. Each method registers a RequestListener and
 * calls preload(), so Glide is not bound to the view. The listener itself puts the bitmap on the
 * view when it is ready, and swaps in placeholders or an error image on failure. Every listener
 * returns false, so Glide still runs its own handling. All methods except loadWithPlaceholder
 * return early on a null view, a null URL or a URL that SchemeRouter does not support.
 */
package com.naver.android.pholar.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.R;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.scheme.SchemeRouter;

public class ImageLoader {

    /**
     * Called only after a non-null bitmap has been set on the view, never on failure.
     */
    public interface Callback {
        public void onComplete();
    }

    /**
     * Delegates with a null callback, so it gets the same null and supported-URL checks.
     */
    public static void load(ImageView iv, String url) {
        loadWithCallback(iv, url, null);
    }

    /**
     * Does not check the URL for null or support. It clears the current image and shows bgColor as
     * the background until the load ends.
     */
    public static void loadWithPlaceholder(final ImageView iv, String url, int bgColor, final int errorResId) {

        if (iv == null) {
            return;
        }

        iv.setImageDrawable(null);
        iv.setBackgroundColor(bgColor);
        Glide.with(iv.getContext()).load(ServerHostRewriter.rewriteImageUrl(url)).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // On failure the error drawable fills the cleared view, and the background color
                // stays.
                iv.setImageResource(errorResId);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource != null) {
                    iv.setImageBitmap(resource);
                }
                return false;
            }
        }).preload();
    }

    public static void loadWithCallback(final ImageView iv, String url, final Callback callback) {
        if (iv == null || url == null || !SchemeRouter.isSupportedUrl(url)) {
            return;
        }

        // Only this loader wraps the Glide call in try/catch, so exceptions thrown while building
        // the request are swallowed. Load failures reach onException, which does nothing here.
        try {
            Glide.with(iv.getContext()).load(ServerHostRewriter.rewriteImageUrl(url)).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (resource != null) {
                        iv.setImageBitmap(resource);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                    return false;
                }
            }).preload();
        } catch (Exception e) {
            // load failures are ignored
        }
    }

    /**
     * placeholder is used without a null check in both callbacks, so callers must pass a view.
     */
    public static void loadWithFade(String url, final ImageView iv, final View placeholder, final boolean isAnimated) {

        if (iv == null || url == null || !SchemeRouter.isSupportedUrl(url)) {
            return;
        }

        Glide.with(iv.getContext()).load(ServerHostRewriter.rewriteImageUrl(url)).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // On failure the image view is hidden and the placeholder is shown in its place.
                iv.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource != null) {
                    placeholder.setVisibility(View.GONE);
                    iv.setImageBitmap(resource);
                    iv.setVisibility(View.VISIBLE);

                    /** Fade in */
                    if (isAnimated) {
                        Animation animation = AnimationUtils.loadAnimation(iv.getContext(), R.anim.bitmap_fade_in_200);
                        iv.startAnimation(animation);
                    }
                }
                return false;
            }
        }).preload();
    }

    /**
     * Works like loadWithFade, but placeholder may be null and container is painted with
     * holderColor before loading. container itself is used without a null check.
     */
    public static void loadWithPlaceholders(String url, View container, final ImageView iv, final View placeholder, int holderColor, final boolean isAnimated) {

        if (iv == null || url == null || !SchemeRouter.isSupportedUrl(url)) {
            return;
        }
        iv.setImageDrawable(null);
        container.setBackgroundColor(holderColor);
        Glide.with(iv.getContext()).load(ServerHostRewriter.rewriteImageUrl(url)).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {

                // With no placeholder, a failed load leaves the image view cleared over the
                // colored container.
                if (placeholder != null) {
                    iv.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                if (resource != null) {

                    if (placeholder != null) {
                        placeholder.setVisibility(View.GONE);
                    }

                    iv.setImageBitmap(resource);
                    iv.setVisibility(View.VISIBLE);

                    /** Fade in */
                    if (isAnimated) {
                        Animation animation = AnimationUtils.loadAnimation(iv.getContext(), R.anim.bitmap_fade_in_200);
                        iv.startAnimation(animation);
                    }
                }
                return false;
            }
        }).preload();
    }
}
