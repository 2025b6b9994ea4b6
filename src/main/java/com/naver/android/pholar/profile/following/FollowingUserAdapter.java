/*
 * Builds each row of the followed-users list: avatar, nickname with a badge chosen by
 * profileManageType, an optional intro line, and alarm and follow buttons. Clicks flip flags on
 * the Follower objects in the shared list, update the buttons, send the API calls, and for follow
 * changes move the count through userFragment. The alarm button appears only on the member's own
 * profile and only for followed users, and the follow button is hidden on the logged-in member's
 * own row.
 */
package com.naver.android.pholar.profile.following;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.Follower;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.AlarmButton;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class FollowingUserAdapter extends ArrayAdapter<Follower> {
	
	private FollowingUserFragment userFragment;
	private BaseActivity activity;
	private ArrayList<Follower> followers;
	
	private AlarmStatusApi alarmApi;
	private FollowRequester followApi;
	private LayoutInflater inflater;
	private long myMemberNo;
	
    public FollowingUserAdapter(final BaseActivity activity, 
    		ArrayList<Follower> followers, FollowingUserFragment userFragment) {
        // getView inflates its own layout, so the resource id given here is not used to build
        // rows.
        super(activity, Integer.MIN_VALUE, followers);
        
        this.userFragment = userFragment;
        this.activity = activity;
        this.followers = followers;
        
        alarmApi = new AlarmStatusApi();
        followApi = new FollowRequester(activity);   
        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Read once at construction and compared with each row's memberNo to hide the follow
        // button on the member's own row.
        myMemberNo = LoginSession.getInstance().getMemberNo(); 
     }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, ignoring convertView, so the listeners below that
        // capture position and rowView belong to this row alone.
        final View rowView = inflater.inflate(R.layout.fragment_following_row, null);
        
        final AlarmButton alarmButton = (AlarmButton) rowView.findViewById(R.id.following_alarm_button);
        UrlSetableRoundedImageView icon = (UrlSetableRoundedImageView) rowView.findViewById(R.id.following_icon);
        TextView subText = (TextView) rowView.findViewById(R.id.following_subText);
        View background = rowView.findViewById(R.id.following_background);
        TextView name = (TextView) rowView.findViewById(R.id.following_name);
        
		final Follower follower = followers.get(position);
		// A blank imageUrl leaves the icon without a URL.
		if (StringUtils.isNotBlank(follower.imageUrl)) {
			icon.setImageUrl(follower.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));
		}
		
		icon.setVisibility(View.VISIBLE);

		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.openProfileDefault(activity, follower.memberNo);
				StatLogger.logClick(NClicks.FOLLOWING_USER_PROFILE);
			}
		});
		
		name.setText(follower.nickname);
		name.setTypeface(TextViewUtils.getBoldTypeface());
		
		// NONE clears any end drawable; the other three types set their badge at the end of the
		// name.
		switch (follower.profileManageType) {
		case NONE:
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case OFFICIAL:
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_official, 0);
			break;
		case TRAVELER:
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.traveler_badge_small, 0);
			break;
		case PHOLARGRAPHER:
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_plgrp_30, 0);
			break;
        default:
            break;
		}
		
		// The intro line is shown with a 1dp top padding only when the text is non-empty;
		// otherwise it is removed from the layout.
		if (subText != null && !TextUtils.isEmpty(follower.introduceDesc)) {
			subText.setText(follower.introduceDesc);
			subText.setPadding(0, DisplayUtil.dpToPx(1.0F), 0, 0);
			subText.setTextColor(Color.parseColor("#5B5B5B"));
			subText.setVisibility(View.VISIBLE);
		} else {
			subText.setVisibility(View.GONE);
		}
		
		final FollowButtonSmall followButton = (FollowButtonSmall) rowView.findViewById(R.id.following_follow_button);

		
		// INVISIBLE keeps the button's space on own-profile rows that are not followed, while GONE
		// removes it on other profiles.
		if (userFragment.isMyProfile()) {
			alarmButton.setVisibility(followers.get(position).isFollowing ? View.VISIBLE : View.INVISIBLE);		
			alarmButton.setAlarmDefault(follower.isAlarm);
		} else {
			alarmButton.setVisibility(View.GONE);
		}

		alarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View part) {
				// The list element is updated before the API call, so a redrawn row shows the new
				// state without waiting for the server.
				if (follower.isAlarm) {
					StatLogger.logClick(NClicks.FOLLOWING_USER_ALARM_OFF);
					
					followers.get(position).isAlarm = false;
					alarmButton.setAlarmOff(true);
					
			    	alarmApi.reportEcauEvent(follower.memberNo, false);
				} else {
					StatLogger.logClick(NClicks.FOLLOWING_USER_ALARM_ON);
					
					followers.get(position).isAlarm = true;
					alarmButton.setAlarmOn(true);
					
			    	alarmApi.reportEcauEvent(follower.memberNo, true);
				}
			}
		});


		// The member's own row gets no follow button and no click handler.
		if (myMemberNo == follower.memberNo) {
			followButton.setVisibility(View.GONE);
			followButton.setOnClickListener(null);
		} else {
			followButton.setFollowDefault(follower.isFollowing);
			followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View button) {
					// Clicks are ignored with a no-connection toast unless ActivityPauser reports
					// the activity as active.
					if (ActivityPauser.isActive()) {
						// Unfollowing also turns the alarm off and, on the member's own profile,
						// hides the alarm button. Following shows the button again but leaves the
						// alarm off, and each path moves the tab count by one.
						if (follower.isFollowing) {
							follower.isFollowing = false;
							followButton.setFollowOff(true);
							followApi.followMember(follower.memberNo, false);
							userFragment.updateFollowingCount(false);

							followers.get(position).isAlarm = false;
							alarmButton.setAlarmOff(false);
							
							if (userFragment.isMyProfile()) {
								rowView.findViewById(R.id.following_alarm_button).setVisibility(View.INVISIBLE);
							}
							
							StatLogger.logClick(NClicks.FOLLOWING_USER_UNFOLLOW);
						} else {
							follower.isFollowing = true;
							followButton.setFollowOn(true);
							
							followApi.followMember(follower.memberNo, true);
							userFragment.updateFollowingCount(true);

							if (userFragment.isMyProfile()) {
								rowView.findViewById(R.id.following_alarm_button).setVisibility(View.VISIBLE);
							}
							
							StatLogger.logClick(NClicks.FOLLOWING_USER_FOLLOW);
						}
					} else {
						Toast.makeText(activity, activity.getString(R.string.common_no_connection), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		return rowView;
	}
}
