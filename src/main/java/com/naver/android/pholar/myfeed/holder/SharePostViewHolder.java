/*
 * Binds a feed post that shares an external page. On top of the parent post binding, it shows a
 * "from" line with the page source in bold, an optional thumbnail, and the page title, description
 * and URL, each hidden when blank. The footer override shows the like and comment counts and hides
 * the scrap and share buttons. bindExtraContent resets the like animation view, and
 * showLikeAnimation plays it. Touches on the image go to the parent's gesture detector, taps on
 * the URL open it, and recycle releases the image load.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.api.model.OriginalPageInfo;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.custom.ResizableUrlSetableImageView;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SharePostViewHolder extends PostViewHolder {
    private static final String TAG = SharePostViewHolder.class.getSimpleName();

    @BindView(R.id.item_feed_post_share_tv_from)
    TextView tvShareFrom;
    @BindView(R.id.item_feed_post_share_iv_image)
    ResizableUrlSetableImageView ivImage;
    @BindView(R.id.item_feed_post_share_cv_like_motion)
    LikeMotion cvLikeMotion;
    @BindView(R.id.item_feed_post_share_tv_title)
    TextView tvShareTitle;
    @BindView(R.id.item_feed_post_share_tv_desc)
    TextView tvShareDesc;
    @BindView(R.id.item_feed_post_share_tv_url)
    TextView tvShareUrl;

    public SharePostViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindData(Feed feed) {
        super.bindData(feed);

        OriginalPageInfo originalPageInfo = postFeed.originalPageInfo;

        // A blank or missing page source falls back to a localized default name, and that same
        // name is the substring bolded inside the formatted sentence.
        String source = StringUtils.defaultIfBlank(originalPageInfo.originalPageSource, context.getString(R.string.setting_item_naver));
        String sourceSentence = String.format(context.getString(R.string.share_source_from), source);
        tvShareFrom.setText(PostTextUtils.boldSubstring(sourceSentence, source));

        // Without an image URL nothing is loaded for this bind; only a warning is logged.
        if (StringUtils.isBlank(originalPageInfo.originalPageImage)) {
            Logger.logWarning(TAG, "image url is empty");
        } else {
        String thumbUrl;
        // A data-saver setting of "Y" selects the low-quality thumbnail suffix, and any other
        // value selects the high-quality one. The suffix is chosen for the image URL's host and
        // appended to that URL.
        if ("Y".equals(AppSettings.getDataSaveYn())) {
            thumbUrl = originalPageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.COMMON_ONE_COLUMN_LOW, originalPageInfo.originalPageImage);
        } else {
            thumbUrl = originalPageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.COMMON_ONE_COLUMN_HIGH, originalPageInfo.originalPageImage);
        }

            // MapLruCache serves as a record of thumbnail URLs already shown. The first bind of a
            // URL stores a marker and fades the image in. Later binds, while the entry stays
            // cached, set no animation, so scrolling back does not replay the fade.
            if (!MapLruCache.contains(thumbUrl)) {
                // 썸네일이 캐쉬에 없으면, 애니메이션 설정
                MapLruCache.put(thumbUrl, "Y");
                ivImage.setImageAnimation(R.anim.bitmap_fade_in_200);
            } else {
                // 썸네일이 캐쉬에 있으면, 애니메이션 Clear
                ivImage.setImageAnimation(0);
            }

            // The display size is derived from the original image's width and height and read back
            // through the "width" and "height" keys.
            HashMap<String, Integer> standardFitSize = LayoutSizeUtils.getStandardFitSize(originalPageInfo.originalImageWidth, originalPageInfo.originalImageHeight);
            ivImage.setImageUrlWithSize(thumbUrl, standardFitSize.get("width"), standardFitSize.get("height"));
        }

        // Each text row sets VISIBLE explicitly as well as GONE, because a recycled holder can
        // still carry GONE from the previous post it showed.
        if (StringUtils.isNotBlank(originalPageInfo.unescapedPageTitle)) {
            tvShareTitle.setVisibility(View.VISIBLE);
            tvShareTitle.setText(originalPageInfo.unescapedPageTitle);
        } else {
            tvShareTitle.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(originalPageInfo.unescapedPageBody)) {
            tvShareDesc.setVisibility(View.VISIBLE);
            tvShareDesc.setText(originalPageInfo.unescapedPageBody);
        } else {
            tvShareDesc.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(originalPageInfo.originalPageUrl)) {
            tvShareUrl.setVisibility(View.VISIBLE);
            tvShareUrl.setText(originalPageInfo.originalPageUrl);
        } else {
            tvShareUrl.setVisibility(View.GONE);
        }
    }

    @Override
    public void recycle() {
        // Glide.clear cancels any pending load for the image view and frees it before the holder
        // shows another post.
        Glide.clear(ivImage);
    }

    @Override
    void showLikeAnimation() {
        cvLikeMotion.startLikeAnimation();
    }

    @Override
    void bindExtraContent() {
        // Stopping and hiding the like animation keeps a recycled holder from showing a previous
        // post's animation, and INVISIBLE keeps its layout space.
        cvLikeMotion.clearAnimation();
        cvLikeMotion.setVisibility(View.INVISIBLE);
    }

    @Override
    void bindFooter() {
        btnLike.setLikeDefault(postFeed.isLike);

        // Counts above zero are abbreviated by PostTextUtils; a count of zero or less clears the
        // text instead of showing 0.
        if (postFeed.likeCount > 0) {
            tvLikeCnt.setText(PostTextUtils.abbreviateCountMan(postFeed.likeCount));
        } else {
            tvLikeCnt.setText(null);
        }

        if (postFeed.replyCount > 0) {
            tvCommentCnt.setText(PostTextUtils.abbreviateCountMan(postFeed.replyCount));
        } else {
            tvCommentCnt.setText(null);
        }

        // Scrap and share are hidden with INVISIBLE rather than GONE, so they keep their space and
        // the footer does not shift.
        btnScrap.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);
    }

    /**
     * The generated binding wires this to taps on the URL text; it opens the original page URL
     * through onUrlClick.
     */
    @OnClick
    void onClickShareUrl() {
        OriginalPageInfo originalPageInfo = postFeed.originalPageInfo;
        onUrlClick(originalPageInfo.originalPageUrl);
    }

    /**
     * The generated binding wires this to touches on the image, and the gesture detector's return
     * value decides whether the touch is consumed.
     */
    @OnTouch
    boolean onTouchContent(MotionEvent event) {
        Logger.logVerbose(TAG, "onTouchContent");
        return gestureDetector.onTouchEvent(event);
    }

}
