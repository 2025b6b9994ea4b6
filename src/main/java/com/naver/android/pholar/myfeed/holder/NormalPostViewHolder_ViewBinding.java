/*
 * Connects NormalPostViewHolder's fields to views inside source and routes view events to its
 * handler methods, after the superclass constructor has bound the fields shared with
 * PostViewHolder. Every lookup is required, so a missing or wrongly typed view makes the
 * constructor throw with the field's name. unbind reverses the work: it nulls each field set here,
 * removes the two listeners, then lets the superclass clear its part. A second unbind throws
 * because target is already null.
 */
package com.naver.android.pholar.myfeed.holder;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.custom.ResizableFrameLayout;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;

public class NormalPostViewHolder_ViewBinding extends PostViewHolder_ViewBinding {
    /**
     * Becomes null after unbind, which is how a repeated unbind is detected.
     */
    private NormalPostViewHolder target;

    /**
     * Kept so unbind can remove the touch and click listeners installed on these views.
     */
    private View singleContentView;
    private View gifMarkView;

    @UiThread
    @SuppressLint("ClickableViewAccessibility")
    public NormalPostViewHolder_ViewBinding(final NormalPostViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.flContainer = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_container, "field 'flContainer'", ResizableFrameLayout.class);
        View view;
        // This view is both a field and a touch source, so it is found once and then cast
        // separately.
        view = Utils.findRequiredView(source, R.id.layout_feed_post_body_content_rl_single, "field 'rlSingleContent' and method 'onTouchSingleContent'");
        target.rlSingleContent = Utils.castView(view, R.id.layout_feed_post_body_content_rl_single, "field 'rlSingleContent'", RelativeLayout.class);
        singleContentView = view;
        // The boolean from onTouchSingleContent decides whether the touch event is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouchSingleContent(event);
            }
        });
        target.ivPostImage = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_iv_image, "field 'ivPostImage'", UrlSetableImageView.class);
        target.cvPostVideo = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_cv_video, "field 'cvPostVideo'", PholarVideoPlayer.class);
        view = Utils.findRequiredView(source, R.id.layout_feed_post_body_content_iv_gif_mark, "field 'ivPostGif' and method 'OnClickGifMark'");
        target.ivPostGif = Utils.castView(view, R.id.layout_feed_post_body_content_iv_gif_mark, "field 'ivPostGif'", ImageView.class);
        gifMarkView = view;
        // The debouncing listener drops a rapid second tap on the GIF mark until the first has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickGifMark();
            }
        });
        target.rlMultipleContent = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_rl_multiple, "field 'rlMultipleContent'", RelativeLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_pager, "field 'viewPager'", ViewPager.class);
        target.tvPostingCount = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_tv_posting_cnt, "field 'tvPostingCount'", TextView.class);
        target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_pager_indicator, "field 'pagerIndicator'", UnderlinePageIndicator.class);
        target.cvLikeMotion = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_content_cv_like_motion, "field 'cvLikeMotion'", LikeMotion.class);
    }

    @Override
    public void unbind() {
        NormalPostViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.flContainer = null;
        target.rlSingleContent = null;
        target.ivPostImage = null;
        target.cvPostVideo = null;
        target.ivPostGif = null;
        target.rlMultipleContent = null;
        target.viewPager = null;
        target.tvPostingCount = null;
        target.pagerIndicator = null;
        target.cvLikeMotion = null;

        // Listeners are removed before the views are released, so they can no longer call into the
        // holder.
        singleContentView.setOnTouchListener(null);
        singleContentView = null;
        gifMarkView.setOnClickListener(null);
        gifMarkView = null;

        // The superclass clears its own bindings last.
        super.unbind();
    }
}
