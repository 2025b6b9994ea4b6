/*
 * Builds one list row per Follower for the follower screen: the avatar, the nickname with a badge
 * chosen by profile type, an optional introduction and a follow toggle. Rows read and write the
 * Follower objects in the list shared with FollowerFragment and FollowerLoader. A flag flipped
 * here is therefore what the next getView call and the fragment's updateFollowState see. Follow
 * changes are sent through FollowRequester after the row has already been updated locally.
 */
package com.naver.android.pholar.profile.following;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.Follower;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class FollowerAdapter extends ArrayAdapter<Follower> {
    private BaseActivity activity;
    private FollowerFragment fragment;
    private ArrayList<Follower> followers;
    private LayoutInflater inflater;
    private FollowRequester followApi;
    private long loginMemberNo;

    public FollowerAdapter(BaseActivity activtiy, ArrayList<Follower> followers, FollowerFragment fragment) {
        // Rows are built in getView from fragment_follower_row, so the layout id passed to the
        // base adapter is not used for them. The followers list becomes the adapter's backing
        // list, so add and clear on the adapter change this same list.
        super(activtiy, Integer.MIN_VALUE, followers);
        this.fragment = fragment;
        this.activity = activtiy;
        this.followers = followers;
        this.followApi = new FollowRequester(activity);
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The logged-in member number is read once, when the adapter is created. It decides which
        // row hides the follow button.
        this.loginMemberNo = LoginSession.getInstance().getMemberNo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Each row therefore
        // starts from the layout defaults, and no badge, visibility or listener from another
        // follower carries over.
        View row = inflater.inflate(R.layout.fragment_follower_row, null);

        UrlSetableRoundedImageView profileIcon = (UrlSetableRoundedImageView) row.findViewById(R.id.ffr_icon);
        TextView introduce = (TextView) row.findViewById(R.id.ffr_message);
        View followerProfile = row.findViewById(R.id.ffr_background);
        TextView followerName = (TextView) row.findViewById(R.id.ffr_name);
        final Follower follower = followers.get(position);

        // The thumbnail suffix from ThumbUrlBuilder is appended to the follower's image URL. With
        // a blank URL the icon keeps the layout's default image.
        if (StringUtils.isNotBlank(follower.imageUrl)) {
            profileIcon.setImageUrl(follower.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));

        }

        followerProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenNavigator.openProfileDefault(activity, follower.memberNo);
                StatLogger.logClick(NClicks.FOLLOWER_PROFILE);
            }
        });

        followerName.setText(follower.nickname);
        // The badge is drawn on the right of the nickname. NONE clears any drawable, and a type
        // not listed leaves the name as inflated.
        switch (follower.profileManageType) {
            case NONE:
                followerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case OFFICIAL:
                followerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_official, 0);
                break;
            case PHOLARGRAPHER:
                followerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_plgrp_30, 0);
                break;
            case TRAVELER:
                followerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.traveler_badge_small, 0);
                break;
            default:
                break;
        }

        if (introduce != null && !TextUtils.isEmpty(follower.introduceDesc)) {
            introduce.setText(follower.introduceDesc);
            introduce.setVisibility(View.VISIBLE);
        } else {
            introduce.setVisibility(View.GONE);

        }


        //////////////////////////
        /// 다른 회원 프로필 따라가기 버튼
        ///////////////////////////
        final FollowButtonSmall followButton = (FollowButtonSmall) row.findViewById(R.id.ffr_follow_button);
        followButton.setVisibility(View.VISIBLE);
        // The signed-in member's own row gets no follow button, and its listener is cleared as
        // well.
        if (loginMemberNo == follower.memberNo) {
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(null);
        } else {
            //following을 한 상태인지 안한 상태인지
            followButton.setFollowDefault(follower.isFollowing);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When ActivityPauser reports not active, only a short no-connection toast
                    // appears. Otherwise the Follower flag and the button flip before followMember
                    // is called, so the row shows the new state without waiting for the server.
                    // For example, isFollowing true becomes false, then setFollowOff(true) runs,
                    // then followMember(memberNo, false).
                    if (ActivityPauser.isActive()) {
                        if (follower.isFollowing) {
                            StatLogger.logClick(NClicks.FOLLOWER_UNFOLLOW);
                            follower.isFollowing = false;
                            followButton.setFollowOff(true);
                            followApi.followMember(follower.memberNo, false);
                        } else {
                            StatLogger.logClick(NClicks.FOLLOWER_FOLLOW);
                            follower.isFollowing = true;
                            followButton.setFollowOn(true);
                            followApi.followMember(follower.memberNo, true);
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.common_no_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
        return row;
    }
}
