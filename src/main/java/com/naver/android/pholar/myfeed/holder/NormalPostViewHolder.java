/*
 * Binds one feed post's media into a list row: a single picture, animated GIF or video clip, or a
 * swipeable pager of up to ten attachments. The constructor sets up the pager and the video tap
 * listener once per holder. bindData then runs the superclass binding followed by onMoreClick,
 * which picks the single or multiple layout and routes to the matching binder. The current pager
 * page is kept in postFeed.viewPagerIndex, so it survives a rebind of the same feed. recycle uses
 * the multipleContent and fileType values set during binding to release the right resources.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.HeaderFooterSetter;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.custom.ResizableFrameLayout;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.PageTransformer;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.GifUtils;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.NetworkUtil;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on context, postFeed and gestureDetector from PostViewHolder; the same gestureDetector is
 * handed to the pager adapter and to the single-content touch handler.
 */
public class NormalPostViewHolder extends PostViewHolder {
    private static final String TAG = "NormalPostViewHolder";

    @BindView(R.id.layout_feed_post_body_content_container)
    ResizableFrameLayout flContainer;

    @BindView(R.id.layout_feed_post_body_content_rl_single)
    RelativeLayout rlSingleContent;
    @BindView(R.id.layout_feed_post_body_content_iv_image)
    UrlSetableImageView ivPostImage;
    @BindView(R.id.layout_feed_post_body_content_cv_video)
    PholarVideoPlayer cvPostVideo;
    @BindView(R.id.layout_feed_post_body_content_iv_gif_mark)
    ImageView ivPostGif;

    @BindView(R.id.layout_feed_post_body_content_rl_multiple)
    RelativeLayout rlMultipleContent;
    @BindView(R.id.layout_feed_post_body_content_pager)
    ViewPager viewPager;
    @BindView(R.id.layout_feed_post_body_content_tv_posting_cnt)
    TextView tvPostingCount;
    @BindView(R.id.layout_feed_post_body_content_pager_indicator)
    UnderlinePageIndicator pagerIndicator;


    @BindView(R.id.layout_feed_post_body_content_cv_like_motion)
    LikeMotion cvLikeMotion;

    /**
     * Created once in bindHeader with an empty list, then refilled on each multi-attachment bind.
     */
    private PostContentsPagerAdapter pagerAdapter;
    /**
     * True when the bound feed has more than one attachment; recycle reads it to choose between
     * clearing pager views and releasing the single media view.
     */
    private boolean multipleContent;
    /**
     * Type of the first attachment, set only on the single-content path. It keeps its old value
     * while a multi-attachment feed is bound, which recycle ignores because multipleContent is
     * then true.
     */
    private String fileType;

    public NormalPostViewHolder(Context context, View view) {
        super(context, view);
        // The pager and video listeners are installed here once rather than per bind, so rebinding
        // never stacks extra page-change listeners.
        bindHeader();
        onLocationClick();
    }

    @Override
    public void bindData(Feed postFeed) {
        Logger.logVerbose(TAG, "onBindView()");

        // Runs the shared binding before the media-specific binding in onMoreClick.
        super.bindData(postFeed);
        onMoreClick();
    }

    @Override
    public void recycle() {
        super.recycle();

        Logger.logVerbose(TAG, "onViewRecycled()");

        // Multi-attachment rows drop the pager's child views. Single rows release by type:
        // pictures and GIFs clear their Glide load, and clips are paused, stopped and lose their
        // thumbnail. A null fileType or any other type releases nothing here.
        if (multipleContent) {
            viewPager.removeAllViews();
        } else if (fileType != null) {
            switch (fileType) {
                case "PIC":
                case "ANIGIF":
                    Glide.clear(ivPostImage);
                    break;
                case "CLIP":
                    cvPostVideo.pause();
                    cvPostVideo.stopPlayback();
                    cvPostVideo.clearThumbnail();
                    break;
            }
        }
    }

    @Override
    void showLikeAnimation() {
        cvLikeMotion.startLikeAnimation();
    }

    @Override
    void bindExtraContent() {
        // Resets and hides the like animation so a reused row shows nothing left over from an
        // earlier post.
        cvLikeMotion.clearAnimation();
        cvLikeMotion.setVisibility(View.INVISIBLE);
    }

    @Override
    int getContentPage() {
        // Reports the page last selected in the pager; single-content posts report 0 because
        // onMoreClick resets the index.
        return postFeed.viewPagerIndex;
    }

    @OnClick(R.id.layout_feed_post_body_content_iv_gif_mark)
    void OnClickGifMark() {
        // Always plays the first attachment, since the mark is made visible only in
        // bindContentGif. The mark is hidden once the full GIF has loaded.
        final String imageUrl = postFeed.attachments.get(0).imageUrl;
        StatLogger.logClick(NClicks.MYFEED_GIF_PLAY);
        ivPostImage.loadImageWithCallback(imageUrl, new GifUtils.GifLoadCallback() {
            @Override
            public void onLoaded() {
                ivPostGif.setVisibility(View.INVISIBLE);
            }
        });
    }

    @OnTouch(R.id.layout_feed_post_body_content_rl_single)
    boolean onTouchSingleContent(MotionEvent event) {
        // The detector's return value tells the view whether the touch was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    private void bindHeader() {
        PageTransformer transformer = new PageTransformer();
        // Starts empty; onScrapClick supplies the attachments at bind time.
        pagerAdapter = new PostContentsPagerAdapter(context, new ArrayList<Attachment>(), gestureDetector);

        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one attached.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(false, transformer);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The counter is 1-based: selecting position 2 of 5 attachments shows 3/5.
                tvPostingCount.setText((position + 1) + "/" + postFeed.attachments.size());

                // Compares against the stored index before overwriting it. Moving from 2 to 1 logs
                // the previous-image click, and moving from 1 to 2 logs the next-image click; an
                // equal index also logs next.
                if (postFeed.viewPagerIndex > position) {
                    StatLogger.logClick(NClicks.MYFEED_CONTENT_IMAGE_PRE);
                } else {
                    StatLogger.logClick(NClicks.MYFEED_CONTENT_IMAGE_NEXT);
                }
                postFeed.viewPagerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The indicator stays shown instead of fading out.
        pagerIndicator.setFades(false);
        pagerIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.white_a40));
        pagerIndicator.setSelectedColor(ContextCompat.getColor(context, R.color.white));

    }

    private void onLocationClick() {
        // One listener serves the video player: a single tap logs and calls onEndPagerClick, and a
        // double tap likes.
        HeaderFooterSetter tapListener = new HeaderFooterSetter() {
            @Override
            public void onSingleTap(View view) {
                Logger.logVerbose(TAG, "Video TapEventListener, onSingleTap");
                StatLogger.logClick(NClicks.MYFEED_CONTENT_IMAGE_THUMB);
                onEndPagerClick();
            }

            @Override
            public void onDoubleTap(View view) {
                Logger.logVerbose(TAG, "Video TapEventListener, onDoubleTap");
                // Same as a double tap on a picture: likes once, then only replays the animation.
                if (!postFeed.isLike) {
                    onLikeClick();
                } else {
                    showLikeAnimation();
                }
            }
        };


        cvPostVideo.setTapListener(tapListener);
        cvPostVideo.setFrom(2);
        cvPostVideo.setBtnSoundAlpha(0.5F);
    }

    private void onMoreClick() {
        // The like motion is hidden on every bind before the layout is chosen.
        cvLikeMotion.setVisibility(View.INVISIBLE);
        // Zero or one attachment takes the single path, where an empty list is only logged.
        multipleContent = postFeed.attachments.size() > 1;

        if (multipleContent) {
            // Drops the size ratio that an earlier single bind set on the container.
            flContainer.resetRatio();
            rlSingleContent.setVisibility(View.INVISIBLE);
            rlMultipleContent.setVisibility(View.VISIBLE);
            onScrapClick();
        } else {
            rlMultipleContent.setVisibility(View.INVISIBLE);
            rlSingleContent.setVisibility(View.VISIBLE);
            // Single posts always report page 0.
            postFeed.viewPagerIndex = 0;
            onCommentClick();
        }
    }

    private void onCommentClick() {
        Logger.logVerbose(TAG, "bindSingleContentView()");

        // With no attachments this returns before fileType is set, so fileType keeps its previous
        // value and no media is bound.
        if (postFeed.attachments.size() == 0) {
            Logger.logError(TAG, "no attachment in postFeed");
            return;
        }

        final Attachment attachment = postFeed.attachments.get(0);
        final HashMap<String, Integer> sizeMap;
        fileType = attachment.fileType;

        // Clips get the wide fit size and everything else the standard fit. This check ignores
        // case, while the switch below matches the exact upper-case names.
        if ("CLIP".equalsIgnoreCase(fileType)) {
            sizeMap = LayoutSizeUtils.getWideFitSize(attachment.width, attachment.height);
        } else {
            sizeMap = LayoutSizeUtils.getStandardFitSize(attachment.width, attachment.height);
        }
        // The container keeps this width-to-height ratio until a multi-attachment bind resets it.
        int width = sizeMap.get("width");
        int height = sizeMap.get("height");
        flContainer.setSizeRatio(width, height);
        rlSingleContent.setBackgroundColor(attachment.getColorInt());

        switch (fileType) {
            case "PIC":
                onTagClick(attachment.imageUrl);
                break;
            case "ANIGIF":
                bindContentGif(attachment.imageUrl);
                break;
            case "CLIP":
                // The video receives the computed layout size and uses the attachment colour as
                // its thumbnail background.
                bindContentVideo(attachment.imageUrl, width, height, attachment.getColorInt(), postFeed.postNo, postFeed.profile.memberNo);
                break;
            default:
                // Unknown types still get the container size and background colour, but no media.
                Logger.logError(TAG, "no matching type with = " + fileType);
                break;
        }
    }

    private void onTagClick(String imageUrl) {
        Logger.logVerbose(TAG, "bindContentImage(), imageUrl = " + imageUrl);

        // Hides the other two media views so only the image shows.
        ivPostGif.setVisibility(View.INVISIBLE);
        cvPostVideo.setVisibility(View.INVISIBLE);
        ivPostImage.setVisibility(View.VISIBLE);
        // FIT_CENTER remains when the URL is blank; CENTER_CROP is applied only after a URL has
        // been set.
        ivPostImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (StringUtils.isBlank(imageUrl)) {
            Logger.logWarning(TAG, "image url is empty");
        } else {
            // A data-save setting of "Y" appends the low-quality one-column thumbnail suffix; any
            // other value appends the high-quality one.
            imageUrl = "Y".equals(AppSettings.getDataSaveYn()) ? imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_LOW) : imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_HIGH);

            // The first time a URL is seen it is recorded in MapLruCache and the image fades in. A
            // URL already recorded, as when the same row is rebound, appears with no animation.
            if (!MapLruCache.contains(imageUrl)) {
                MapLruCache.put(imageUrl, "Y");
                ivPostImage.setImageAnimation(R.anim.bitmap_fade_in_200);
            } else {
                ivPostImage.setImageAnimation(0);
            }

            ivPostImage.setImageUrl(imageUrl);
            ivPostImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void bindContentGif(final String imageUrl) {
        Logger.logVerbose(TAG, "bindContentGif(), imageUrl = " + imageUrl);

        cvPostVideo.setVisibility(View.INVISIBLE);
        ivPostImage.setVisibility(View.VISIBLE);
        ivPostImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (StringUtils.isBlank(imageUrl)) {
            Logger.logWarning(TAG, "image url is empty");
        } else {
            // When autoplay is allowed, the full GIF loads at once with no callback and the mark
            // stays hidden. Otherwise a preview thumbnail is shown with the mark, and tapping the
            // mark starts playback through OnClickGifMark.
            if (AutoPlaySettings.canAutoPlay(context, 2)) {
                ivPostGif.setVisibility(View.INVISIBLE);
                ivPostImage.loadImageWithCallback(imageUrl, null);
            } else {
                ivPostGif.setVisibility(View.VISIBLE);
                String urlWithSize = imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ANIMATED_GIF_PREVIEW);

                // Uses the same first-seen fade rule, keyed by the preview URL.
                if (!MapLruCache.contains(urlWithSize)) {
                    MapLruCache.put(urlWithSize, "Y");
                    ivPostImage.setImageAnimation(R.anim.bitmap_fade_in_200);
                } else {
                    ivPostImage.setImageAnimation(0);
                }
                ivPostImage.setImageUrl(urlWithSize);
                ivPostImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    private void bindContentVideo(String imageUrl, int width, int height, int backgroundColor, long postNo, long memberNo) {
        Logger.logVerbose(TAG, "bindContentVideo(), imageUrl = " + imageUrl);

        ivPostImage.setVisibility(View.INVISIBLE);
        ivPostGif.setVisibility(View.INVISIBLE);
        cvPostVideo.setVisibility(View.VISIBLE);

        // Autoplay starts off. It is switched on when isAutoPlayOff(1) returns true, or when
        // isAutoPlayOn(1) returns true and a network is available; otherwise it stays off.
        cvPostVideo.setAutoPlay(false);
        if (AutoPlaySettings.isAutoPlayOff(1)) {
            cvPostVideo.setAutoPlay(true);
        } else if (AutoPlaySettings.isAutoPlayOn(1) && NetworkUtil.isNetworkAvailable(context)) {
            cvPostVideo.setAutoPlay(true);
        }
        // Plays muted and looping.
        cvPostVideo.setSound(false);
        cvPostVideo.setLooping(true);
        cvPostVideo.setLayoutSize(width, height);
        cvPostVideo.setThumbnailBackgroundColor(backgroundColor);
        // The thumbnail takes the high one-column suffix chosen for the URL's host.
        cvPostVideo.setThumbnail(imageUrl + ThumbUrlBuilder.getThumbUrlForHost(Thumb.COMMON_ONE_COLUMN_HIGH, imageUrl));
        // The video is looked up by post number and member number.
        cvPostVideo.loadVideo(postNo, memberNo, null);
    }

    private void onScrapClick() {
        Logger.logVerbose(TAG, "bindMultipleContentsView()");

        // Trims postFeed.attachments itself, not a copy. With 13 attachments, index 10 is removed
        // three times, leaving 10, and the feed keeps only those 10 afterwards.
        List<Attachment> attachments = postFeed.attachments;
        // the pager shows at most 10 attachments
        while (attachments.size() > 10) {
            attachments.remove(10);
        }
        // Restores the counter from the saved index; for example, index 0 of 10 shows 1/10.
        tvPostingCount.setText((postFeed.viewPagerIndex + 1) + "/" + attachments.size());

        pagerAdapter.setAttachments(attachments);
        pagerAdapter.notifyDataSetChanged();
        // The indicator is attached after the adapter is refilled, and then the pager moves to the
        // saved page.
        pagerIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(postFeed.viewPagerIndex);
    }
}
