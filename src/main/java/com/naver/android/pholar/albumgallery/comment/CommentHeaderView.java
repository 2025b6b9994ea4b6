/*
 * Shows the header above a comment list: a comment count, a control for loading earlier comments
 * with its progress view, and a cover made of a colour and an image. The constructor inflates the
 * layout into this LinearLayout and keeps references to those views. The setters then change
 * visibility, text, the click listener and the cover.
 */
package com.naver.android.pholar.albumgallery.comment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.ThumbUrlBuilder;

public class CommentHeaderView extends LinearLayout {

    private TextView countText;
    private View prevButton;
    private View prevProgress;
    private View header;
    /**
     * Mirrors the number shown in countText. incrementCount and decrementCount change it before
     * showing it, so setCount should seed it first: setCount(4) followed by incrementCount shows
     * "5".
     */
    private int count;
    private UrlSetableImageView coverImage;
    private View coverColor;

    public CommentHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // With this view as the root, the layout is attached to it, so header is this view and the
        // lookups below search the inflated children.
        header = inflate(context, R.layout.fragment_album_gallery_comment_header, this);
        countText = (TextView) header.findViewById(R.id.chat_header_count);
        prevButton = header.findViewById(R.id.chat_show_prev);
        prevProgress = header.findViewById(R.id.chat_prev_progress);
        coverImage = (UrlSetableImageView) header.findViewById(R.id.fagc_cover_image);
        coverColor = header.findViewById(R.id.fagc_cover_color);
    }

    public void setPrevProgressVisible(boolean visible) {
        // Each setter checks its view for null and does nothing when the layout has no view with
        // that id.
        if (prevProgress != null) {
            prevProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPrevButtonVisible(boolean visible) {
        if (prevButton != null) {
            prevButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void incrementCount() {
        if (countText != null) {
            countText.setText("" + ++count);
        }
    }

    public void decrementCount() {
        if (countText != null) {
            countText.setText("" + --count);
        }
    }

    /**
     * count is stored only when countText exists, so without a count view the field keeps its old
     * value.
     */
    public void setCount(int count) {
        if (countText != null) {
            countText.setText("" + count);
            this.count = count;
        }
    }

    public void setPreviousChatClickListener(OnClickListener listener) {
        if (prevButton != null) {
            prevButton.setOnClickListener(listener);
        }
    }

    public void setCover(String color, String imageUrl) {
        // The same colour backs both views, so it shows behind the image while the thumbnail loads
        // with the fade-in animation; the thumbnail suffix is appended to the given image URL.
        coverColor.setBackgroundColor(DisplayUtil.parseColor(color));
        coverImage.setBackgroundColor(DisplayUtil.parseColor(color));
        coverImage.setImageAnimation(R.anim.bitmap_fade_in_200);
        coverImage.setImageUrl(imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_CHAT_COVER));
    }

}
