/*
 * Displays one recommended user profile and reports taps on it. bindData stores the
 * RecommendProfile and fills the profile image, nickname, traveler badge, description and follow
 * button; recycle cancels the image load. A tap on the image or nickname posts a PROFILE event. A
 * tap on the follow button flips isFollowing on the stored profile, updates the button and posts a
 * FOLLOW_USER event with the new state. Both handlers read the stored profile, so bindData must
 * run first.
 */
package com.naver.android.pholar.myfeed.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.api.model.RecommendProfile;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonMiddle;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import de.greenrobot.event.EventBus;

class RecommendUserItemViewHolder extends GenericViewHolder<RecommendProfile> {

    private static final String TAG = "RecommendUserItemViewHolder";

    @BindView(R.id.item_feed_recommend_user_list_item_iv_traveler_badge)
    ImageView ivTravelerBadge;
    @BindView(R.id.item_feed_recommend_user_list_item_iv_profile)
    UrlSetableRoundedImageView ivProfile;
    @BindView(R.id.item_feed_recommend_user_list_item_btn_follow)
    FollowButtonMiddle btnFollow;
    @BindView(R.id.item_feed_recommend_user_list_item_tv_nickname)
    TextView tvNickname;
    @BindView(R.id.item_feed_recommend_user_list_item_tv_desc)
    TextView tvDesc;

    private EventBus eventBus;

    /**
     * Same object the adapter holds, so flipping isFollowing here is still seen when the item is
     * bound again.
     */
    private RecommendProfile profile;

    RecommendUserItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        eventBus = EventBusHolder.getInstance().getBus();
    }

    @Override
    public void bindData(final RecommendProfile profile) {
        Logger.logVerbose(TAG, "onBindView()");
        this.profile = profile;

        // The PROFILE_ICON thumbnail suffix is appended with no blank check, unlike the post item
        // image.
        ivProfile.setImageUrl(profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_ICON));
        tvNickname.setText(profile.nickname);
        // Both outcomes are set on every bind so a recycled view never keeps the previous
        // profile's badge.
        ivTravelerBadge.setVisibility(profile.profileManageType == ProfileManageType.TRAVELER ? View.VISIBLE : View.GONE);

        tvDesc.setText(profile.introduceDesc);

        btnFollow.setFollowDefault(profile.isFollowing);
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled");
        // Cancels the Glide request so a late load cannot show on a reused item.
        Glide.clear(ivProfile);
    }

    /**
     * The image and the nickname both lead to the same PROFILE event.
     */
    @OnClick({R.id.item_feed_recommend_user_list_item_iv_profile, R.id.item_feed_recommend_user_list_item_tv_nickname})
    void onClickProfile() {
        StatLogger.logClick(NClicks.MYFEED_SUGGESTED_USER_USER);
    
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.PROFILE).setMemberNo(profile.memberNo).build();
        eventBus.post(event);
    }

    @OnClick(R.id.item_feed_recommend_user_list_item_btn_follow)
    void onClickFollow() {
        // Only the follow branch records the member through EventReporter.addRecentFavorite;
        // unfollowing does not remove it.
        if(!profile.isFollowing) {
            profile.isFollowing = true;
            btnFollow.setFollowOn(true);
            EventReporter.addRecentFavorite(profile.memberNo);
            StatLogger.logClick(NClicks.MYFEED_SUGGESTED_USER_FOLLOW);
        } else {
            profile.isFollowing = false;
            btnFollow.setFollowOff(true);
            StatLogger.logClick(NClicks.MYFEED_SUGGESTED_USER_UNFOLLOW);
        }

        // setFollowed carries the state after the flip: true after a follow, false after an
        // unfollow.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.FOLLOW_USER).setMemberNo(profile.memberNo)
                .setFollowed(profile.isFollowing).build();
        eventBus.post(event);
    }
}
