/*
 * Displays one recommended post item and turns taps on it into bus events. bindData stores the
 * PostFeed and fills the image, like state, nickname with an optional badge, view count and like
 * count; recycle cancels the pending image load. Both click handlers read the stored postFeed, so
 * bindData must run before any click. The like handler also changes isLike and likeCount on that
 * same object, so the new values outlive this holder, and it posts them in a LIKE event; a tap on
 * the container posts an END event with the post and member numbers.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

class RecommendPostItemViewHolder extends GenericViewHolder<PostFeed> {

    private static final String TAG = "RecommendPostItemViewHolder";
    /**
     * Used only to resolve the format strings for the view and like count labels.
     */
    private Context context;

    @BindView(R.id.item_feed_recommend_post_list_item_container)
    View vContainer;
    @BindView(R.id.item_feed_recommend_post_list_item_iv_image)
    UrlSetableImageView ivImage;
    @BindView(R.id.item_feed_recommend_post_list_item_btn_like)
    LikeButton btnLike;
    @BindView(R.id.item_feed_recommend_post_list_item_tv_nickname)
    TextView tvNickname;
    @BindView(R.id.item_feed_recommend_post_list_item_tv_view_cnt)
    TextView tvViewCnt;
    @BindView(R.id.item_feed_recommend_post_list_item_tv_like_cnt)
    TextView tvLikeCnt;

    /**
     * Shared bus from EventBusHolder; every click handler here posts its MyfeedClickEvent to it.
     */
    private EventBus eventBus;

    /**
     * Set by bindData and read by both click handlers, so a click before the first bind would
     * dereference null.
     */
    private PostFeed postFeed;

    /**
     * Time in milliseconds of the last accepted like tap. Starting at 0 lets the first tap
     * through, since the current time is far beyond 700 ms.
     */
    private long lastClickTime = 0; // 버튼 spam 방지

    RecommendPostItemViewHolder(Context context, View itemView) {
        super(itemView);
        // Fills the @BindView fields and hooks up the @OnClick methods, so it must run before any
        // field below is used.
        ButterKnife.bind(this, itemView);
        this.context = context;
        eventBus = EventBusHolder.getInstance().getBus();
    }

    @Override
    public void bindData(PostFeed postFeed) {
        Logger.logVerbose(TAG, "onBindView()");
        this.postFeed = postFeed;

        // Default is the first attachment, so the post needs at least one; get(0) on an empty list
        // throws IndexOutOfBoundsException.
        Attachment attachment = postFeed.attachments.get(0);

        // prefer the attachment marked as the pick image
        for (Attachment tmpAttachMent : postFeed.attachments) {
            // Stops at the first attachment marked as pick image; if none is marked, the first
            // attachment is kept.
            if (tmpAttachMent.isPickImage) {
                attachment = tmpAttachMent;
                break;
            }
        }
        String imageUrl = attachment.imageUrl;

        // The attachment's color fills the background, and the old bitmap is dropped so a recycled
        // view does not show the previous post while the new image loads.
        ivImage.setBackgroundColor(attachment.getColorInt());
        ivImage.setImageBitmap(null);

        // A blank URL leaves only the color background, and no load is started.
        if (StringUtils.isBlank(imageUrl)) {
            Logger.logWarning(TAG, "image url is empty");
        } else {
            // image URL
            imageUrl += ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_LIST_11_SMALL, imageUrl);
            // The URL now ends with the thumbnail suffix that ThumbUrlBuilder builds for this host
            // and the ALBUM_LIST_11_SMALL size.
            ivImage.setImageUrl(imageUrl);
        }

        // like
        btnLike.setLikeDefault(postFeed.isLike);

        // nickname
        tvNickname.setText(postFeed.profile.nickname);
        // TRAVELER profiles get a badge at the right end of the nickname. The else branch clears
        // it, because a recycled view keeps the last post's drawable.
        if (postFeed.profile.profileManageType == ProfileManageType.TRAVELER) {
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.traveler_badge_medium, 0);
        } else {
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // view
        if (postFeed.viewCount < 1) {
            // A view count of 0 or less shows the plain label; 1 or more goes through
            // abbreviateCount into the viewcount_num format.
            tvViewCnt.setText(R.string.viewcount);
        } else {
            tvViewCnt.setText(String.format(context.getString(R.string.viewcount_num), PostTextUtils.abbreviateCount(postFeed.viewCount)));
        }

        updateLikeCount(postFeed.likeCount);
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled()");
        // Cancels the Glide request for this image view so a late load cannot land on a reused
        // item.
        Glide.clear(ivImage);
    }

    @OnClick(R.id.item_feed_recommend_post_list_item_container)
    void onClickItem() {
        StatLogger.logClick(NClicks.MYFEED_SUGGEST_POST_THUMB);
    
        // END event with the post and its author's member number; the bus subscriber decides what
        // to open.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.END).setPostNo(postFeed.postNo)
                .setMemberNo(postFeed.profile.memberNo).build();
        eventBus.post(event);

    }

    @OnClick(R.id.item_feed_recommend_post_list_item_btn_like)
    void onClickLike() {
        Logger.logVerbose(TAG, "onClickLike()");
        long currentClickTime = System.currentTimeMillis();
        // Taps less than 700 ms after the last accepted one are dropped. With the last tap at 5000
        // ms, a tap at 5500 is skipped and a tap at 5800 goes through. Skipped taps do not move
        // lastClickTime.
        if (currentClickTime - lastClickTime < 700) {
            Logger.logVerbose(TAG, "onClickLike(), skip");
            return;
        }
        lastClickTime = currentClickTime;

        if (postFeed.isLike) {
            postFeed.isLike = false;
            --postFeed.likeCount;
            // Keeps the count from going negative when the data was liked with a count of 0: 0
            // becomes -1 and is clamped back to 0.
            if (postFeed.likeCount < 0) postFeed.likeCount = 0;

            btnLike.toggleLike(true);
            StatLogger.logClick(NClicks.MYFEED_SUGGEST_POST_UNLIKE);
        } else {
            postFeed.isLike = true;
            ++postFeed.likeCount;

            btnLike.toggleLike(true);
            StatLogger.logClick(NClicks.MYFEED_SUGGEST_POST_LIKE);
        }

        // For example, unliking at a count of 1 gives 0 and shows the plain like label.
        // updateLikeCount would give the same result for 0.
        if (postFeed.likeCount == 0) {
            tvLikeCnt.setText(R.string.like);
        } else {
            updateLikeCount(postFeed.likeCount);
        }

        // Carries the new liked state and count, so subscribers can sync other copies of the post
        // without recounting.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.LIKE).setPostNo(postFeed.postNo)
                .setMemberNo(postFeed.profile.memberNo).setLiked(postFeed.isLike).setLikeCount(postFeed.likeCount).build();
        eventBus.post(event);
    }

    /**
     * A count below 1 shows the plain like label; otherwise like_num is filled with the
     * abbreviated count.
     */
    private void updateLikeCount(int likeCount) {
        if (likeCount < 1) {
            tvLikeCnt.setText(R.string.like);
        } else {
            tvLikeCnt.setText(String.format(context.getString(R.string.like_num), PostTextUtils.abbreviateCount(likeCount)));
        }
    }



}
