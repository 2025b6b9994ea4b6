/*
 * Square album thumbnail: an image set from a URL plus a mark for the post type. setImageUrl uses
 * MapLruCache as a record of URLs already shown, so a URL fades in only when it is not yet in the
 * cache. After that it is shown without the fade animation.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;

public class PostThumbnailView extends RelativeLayout {

    private UrlSetableImageView thumbnailImage;
    private ImageView typeMark;

    public PostThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.album_item_thumb, this);
        thumbnailImage = (UrlSetableImageView) findViewById(R.id.album_item_thumb_image);
        typeMark = (ImageView) findViewById(R.id.album_item_thumb_type_mark);
    }

    public void setImageUrl(String url) {
        // Clears the previous bitmap first, so a reused view does not show the old image while the
        // new one loads.
        thumbnailImage.setImageBitmap(null);
        if (!MapLruCache.contains(url)) {
            thumbnailImage.setImageAnimation(R.anim.bitmap_fade_in_200);
            // The value "Y" is only a marker; only the presence of the key is checked.
            MapLruCache.put(url, "Y");
        } else {
            // 0 is passed instead of the fade resource for URLs already in the cache.
            thumbnailImage.setImageAnimation(0);
        }
        thumbnailImage.setImageUrl(url);
    }

    public void setImageResource(int resource) {
        thumbnailImage.setImageResource(resource);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        thumbnailImage.setScaleType(scaleType);
    }

    public void setType(String type) {
        // "ANIGIF" and "CLIP" each get their own mark; any other value, null included, hides it.
        if ("ANIGIF".equals(type)) {
            typeMark.setImageResource(R.drawable.gif_s);
            typeMark.setVisibility(View.VISIBLE);
        } else if ("CLIP".equals(type)) {
            typeMark.setImageResource(R.drawable.play_s);
            typeMark.setVisibility(View.VISIBLE);
        } else {
            typeMark.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the thumbnail square, as tall as it is
        // wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
