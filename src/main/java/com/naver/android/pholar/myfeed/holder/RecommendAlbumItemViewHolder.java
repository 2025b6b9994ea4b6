/*
 * Shows one recommended album in the feed's horizontal recommendation strip. A row holds up to
 * three post thumbnails, the post count, the title, the owner's nickname with an optional traveler
 * badge, and a follow button. bindData stores the AlbumSummary, and the two click handlers later
 * read it; the follow handler also changes it. The handlers do nothing beyond updating the button.
 * They post MyfeedClickEvent objects on the shared event bus for a subscriber to act on. recycle
 * cancels image loads when the row is reused.
 */
package com.naver.android.pholar.myfeed.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumPost;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonBig;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class RecommendAlbumItemViewHolder extends GenericViewHolder<AlbumSummary> {

    private static final String TAG = RecommendAlbumItemViewHolder.class.getSimpleName();

    @BindView(R.id.item_feed_recommend_album_list_item_iv_image_1)
    UrlSetableImageView ivImageLeft;

    @BindView(R.id.item_feed_recommend_album_list_item_iv_image_2)
    UrlSetableImageView ivImageRightTop;

    @BindView(R.id.item_feed_recommend_album_list_item_iv_image_3)
    UrlSetableImageView ivImageRightBottom;

    @BindView(R.id.item_feed_recommend_album_list_item_tv_posting_cnt)
    TextView tvPostingCnt;

    @BindView(R.id.item_feed_recommend_album_list_item_btn_follow)
    FollowButtonBig btnFollow;

    @BindView(R.id.item_feed_recommend_album_list_item_tv_album_title)
    TextView tvAlbumTitle;

    @BindView(R.id.item_feed_recommend_album_list_item_tv_nickname)
    TextView tvNickname;

    /**
     * This is the album last passed to bindData. Both click handlers read it, so they assume
     * bindData has already run.
     */
    private AlbumSummary album;
    /**
     * The bus is taken from EventBusHolder once per holder, and every click event posted here goes
     * through it.
     */
    private de.greenrobot.event.EventBus eventBus;

    public RecommendAlbumItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        eventBus = EventBusHolder.getInstance().getBus();
    }

    @Override
    public void bindData(AlbumSummary album) {
        Logger.logVerbose(TAG, "onBindView()");
        this.album = album;
        bindImages(album.postList, ivImageLeft, ivImageRightTop, ivImageRightBottom);
        tvPostingCnt.setText(PostTextUtils.abbreviateCount(album.postCount));
        tvAlbumTitle.setText(album.title);
        tvNickname.setText(album.profile.nickname);
        // The badge is set or cleared on every bind because a recycled holder would otherwise keep
        // the drawable from the album shown before.
        if (album.profile.profileManageType == ProfileManageType.TRAVELER) {
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.traveler_badge_medium, 0);
        } else {
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The follow button is hidden on the logged-in member's own album. Otherwise it is set to
        // the album's current isFollowing state.
        if (LoginSession.getInstance().getMemberNo() == album.profile.memberNo) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setFollowDefault(album.isFollowing);
        }
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled");
        // Clearing each image view cancels its pending Glide load, so a finished request for the
        // old album cannot land in a row that now shows another.
        Glide.clear(ivImageLeft);
        Glide.clear(ivImageRightTop);
        Glide.clear(ivImageRightBottom);
    }

    @OnClick(R.id.item_feed_recommend_album_list_item_container)
    void onClickItem() {
        Logger.logVerbose(TAG, "onClickContainer()");
        StatLogger.logClick(NClicks.MYFEED_SUGGESTED_ALBUM_THUMB);
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.ALBUM)
                .setMemberNo(album.memberNo)
                .setAlbumNo(album.albumNo)
                .build();
        eventBus.post(event);
    }

    @OnClick(R.id.item_feed_recommend_album_list_item_btn_follow)
    void onClickFollow() {
        Logger.logVerbose(TAG, "onClickFollow()");
        // Flips isFollowing on the shared AlbumSummary before posting, so the event carries the
        // new state and a later rebind of this album shows it. For example, a followed album
        // becomes unfollowed, the button switches off, and the event reports followed as false.
        if (album.isFollowing) {  // 팔로윙 중
            StatLogger.logClick(NClicks.MYFEED_SUGGESTED_ALBUM_UNFOLLOW);
            album.isFollowing = false;
            btnFollow.setFollowOff(true);
        } else {
            StatLogger.logClick(NClicks.MYFEED_SUGGESTED_ALBUM_FOLLOW);
            album.isFollowing = true;
            btnFollow.setFollowOn(true);
        }
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.FOLLOW_ALBUM)
                .setMemberNo(album.memberNo)
                .setAlbumNo(album.albumNo)
                .setFollowed(album.isFollowing)
                .build();
        eventBus.post(event);
    }

    /**
     * Resets every view first, then fills views in order from the post list, stopping when either
     * the posts or the views run out. With two posts and three views, the third view stays empty
     * and transparent.
     */
    private void bindImages(List<AlbumPost> postList, UrlSetableImageView... imageViews) {
        for (UrlSetableImageView imageView : imageViews) {
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }

        for (int i = 0; i < postList.size() && i < imageViews.length; i++) {
            AlbumPost post = postList.get(i);
            String imageUrl = post.postImageUrl;
            // A post with a blank image URL leaves its view cleared but still uses up its slot, so
            // later posts do not shift left.
            if (StringUtils.isBlank(imageUrl)) {
                Logger.logError(TAG, "bindImage(), image url is empty");
                continue;
            }
            imageViews[i].setBackgroundColor(post.getColorInt());
            // Only the first, left image requests the big thumbnail size; the two right images use
            // the small size.
            Thumb size = (i == 0) ? Thumb.MYFEED_ALBUM_THUMB_BIG : Thumb.MYFEED_ALBUM_THUMB_SMALL;
            // The thumbnail part, built from the size and the URL's host, is appended to the
            // post's original URL.
            imageUrl = post.postImageUrl + ThumbUrlBuilder.getThumbUrlForHost(size, imageUrl);
            imageViews[i].setImageUrl(imageUrl);
        }
    }
}
