/*
 * Builds one list row per recommended profile: avatar, nickname with an optional badge,
 * description, up to three post thumbnails, a follow button and post and follower counts. A click
 * on the avatar or name opens the profile, and a click on a thumbnail opens an end page over that
 * profile's posts. The follow button flips the profile's isFollowing flag, the button state and
 * the follow request together. The adapter keeps a reference to the list it was constructed with
 * and reports each member as viewed once, until clearSeenMembers empties that record.
 */
package com.naver.android.pholar.recommend.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.api.model.RecommendProfile;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonMiddle;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.AttachmentUtils;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RecommendUserAdapter extends ArrayAdapter<RecommendProfile> {

	private BaseActivity activity;
	private LayoutInflater inflater;
	private FollowRequester followApi;

	/**
	 * Read once at construction; a later login change is not seen by this adapter.
	 */
	private long loginMemberNo;
	private ArrayList<RecommendProfile> profiles;

	/**
	 * Member numbers already reported as viewed. contains is a linear scan, so each bind costs
	 * more as the list grows.
	 */
	private ArrayList<Long> seenMemberNos = new ArrayList<Long>();

	public RecommendUserAdapter(BaseActivity activity, ArrayList<RecommendProfile> users) {
		super(activity, Integer.MIN_VALUE, users);
		this.profiles = users;
		inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		followApi = new FollowRequester(activity);
		loginMemberNo = LoginSession.getInstance().getMemberNo();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecommendProfile profile = profiles.get(position);
		// A fresh row is inflated on every call, so nothing carries over from an earlier row. That
		// is why each branch below only has to set the non-default case, such as hiding the
		// description or showing a play marker.
		View layout = inflater.inflate(R.layout.fragment_recommenduser_row, null);

		UrlSetableRoundedImageView icon = (UrlSetableRoundedImageView) layout.findViewById(R.id.frr_icon);
		if (StringUtils.isBlank(profile.imageUrl)) {
			icon.setImageResource(R.drawable.common_noneprofile_s);
		}
		else {
			icon.setImageUrl(profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.HOT_USER_LIST_ICON));
		}
		// The avatar and name listeners do the same three things: open the profile, record a
		// recent click and log the click statistic.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.openProfileDefault(activity, profile.memberNo);
				EventReporter.addRecentClick(profile.memberNo);
				StatLogger.logClick(NClicks.FIND_FRIENDS_RECOMMEND_PROFILE);
			}
		});

		TextView title = (TextView) layout.findViewById(R.id.frr_title);
		title.setTypeface(TextViewUtils.getBoldTypeface());
		title.setText(profile.nickname);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.openProfileDefault(activity, profile.memberNo);
				EventReporter.addRecentClick(profile.memberNo);
				StatLogger.logClick(NClicks.FIND_FRIENDS_RECOMMEND_PROFILE);
			}
		});
		// The badge is set as the right compound drawable, and the else branch clears all four
		// compound drawables.
		if (profile.profileManageType == ProfileManageType.TRAVELER) {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.traveler_badge_medium, 0);
		}
		else {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		TextView desc = (TextView) layout.findViewById(R.id.frr_desc);
		if (StringUtils.isNotBlank(profile.introduceDesc)) {
			desc.setText(profile.introduceDesc);
		}
		else {
			desc.setVisibility(View.GONE);
		}

		// These are parallel id tables. Index i in each one names the views of the i-th thumbnail
		// slot, and there are three slots.
		final int[] nothumbIds = { R.id.frr_nothumb_1, R.id.frr_nothumb_2, R.id.frr_nothumb_3 };
		final int[] thumbIds = { R.id.frr_thumb_1, R.id.frr_thumb_2, R.id.frr_thumb_3 };
		final int[] thumbAreaIds = { R.id.frr_thumb_1_area, R.id.frr_thumb_2_area, R.id.frr_thumb_3_area };
		final int[] playVideoIds = { R.id.frr_play_video_1, R.id.frr_play_video_2, R.id.frr_play_video_3 };
		final int[] playGifIds = { R.id.frr_play_gif_1, R.id.frr_play_gif_2, R.id.frr_play_gif_3 };
		// 썸네일 정보
		if (AttachmentUtils.isNotEmpty(profile.majorPostList)) {
			for (int i = 0; i < profile.majorPostList.size(); i++) {
				Attachment attachment = profile.majorPostList.get(i).majorPic;

				// The file type picks the overlay: an animated GIF shows its play marker, a clip
				// shows its video marker, and any other type shows neither.
				if ("ANIGIF".equals(attachment.fileType)) {
					layout.findViewById(playGifIds[i]).setVisibility(View.VISIBLE);
				}
				else if ("CLIP".equals(attachment.fileType)) {
					layout.findViewById(playVideoIds[i]).setVisibility(View.VISIBLE);
				}

				// A post without an image URL keeps its placeholder and gets no click handler.
				if (StringUtils.isNotBlank(attachment.imageUrl)) {
					layout.findViewById(nothumbIds[i]).setVisibility(View.GONE);
					layout.findViewById(thumbAreaIds[i]).setBackgroundColor(attachment.getColorInt());

					UrlSetableImageView thumb = (UrlSetableImageView) layout.findViewById(thumbIds[i]);
					String url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrlForHost(Thumb.HOT_USER_LIST_THUMB, attachment.imageUrl);

					// 처음 보이는 썸네일만 페이드 인 애니메이션 적용
					if (!MapLruCache.contains(url)) {
						MapLruCache.put(url, "Y");
						thumb.setImageAnimation(R.anim.bitmap_fade_in_200);
					}
					else {
						thumb.setImageAnimation(0);
					}

					thumb.setImageUrl(url);

					// i is copied into a final local so the anonymous listener can capture the
					// slot index.
					final int thumbIndex = i;
					thumb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openEndPage(thumbIndex, profile, profile.majorPostList);
							StatLogger.logClick(NClicks.FIND_FRIENDS_RECOMMEND_THUMB);
						}
					});
				}
			}
		}

		final FollowButtonMiddle followButton = (FollowButtonMiddle) layout.findViewById(R.id.frr_follow_button);
		// The logged-in member's own row has no follow button.
		if (loginMemberNo == profile.memberNo) {
			followButton.setVisibility(View.GONE);
		}
		else {// 팔로워 초기값 표시.
			if (profile.isFollowing) {
				followButton.setFollowDefault(true);
			}
			else {
				followButton.setFollowDefault(false);
			}

			followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When ActivityPauser reports inactive, nothing is changed and a no-connection
					// toast is shown.
					if (ActivityPauser.isActive()) {
						if (profile.isFollowing) {
							StatLogger.logClick(NClicks.FIND_FRIENDS_RECOMMEND_UNFOLLOW);
							// The flag on the list entry is flipped before the request is sent.
							// The next click and any rebuilt row therefore read the new state
							// without waiting for the server.
							profiles.get(position).isFollowing = false;
							followButton.setFollowOff(true);
							followApi.followMember(profile.memberNo, false);
						}
						else {
							StatLogger.logClick(NClicks.FIND_FRIENDS_RECOMMEND_FOLLOW);
							profiles.get(position).isFollowing = true;
							followButton.setFollowOn(true);
							followApi.followMember(profile.memberNo, true);
							EventReporter.addRecentFavorite(profile.memberNo);
						}
					}
					else {
						Toast.makeText(activity, R.string.common_no_connection, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// 포스트, 팔로워 카운트 정보
		FontSettableTextView postCount = (FontSettableTextView) layout.findViewById(R.id.frr_posting_count);
		postCount.setText(PostTextUtils.abbreviateCount(profile.postCount));
		FontSettableTextView followerCount = (FontSettableTextView) layout.findViewById(R.id.frr_follower_count);
		followerCount.setText(PostTextUtils.abbreviateCount(profile.followerCount));

		// EventReporter hears about a member only the first time a row is built for them, until
		// clearSeenMembers is called.
		if (!seenMemberNos.contains(profile.memberNo)) {
			seenMemberNos.add(profile.memberNo);
			EventReporter.addRecentView(profile.memberNo);
		}

		return layout;
	}

	/**
	 * Builds the end page arguments: the tapped thumbnail index as the start position, a fixed
	 * from value, and an end-model list made from a copy of the post list and the profile. The
	 * activity then shows the fragment.
	 */
	private void openEndPage(int position, RecommendProfile profile, List<SimplePost> post) {
		Bundle b = new Bundle();

		b.putInt("position", position);
		b.putInt("from", 9);
		b.putSerializable("endArgs",
				EndModelAdapter.makeEndListForSimplePost(new ArrayList<SimplePost>(post), profile));

		EndViewPagerFragment f = new EndViewPagerFragment();
		f.setArguments(b);

		activity.showFragment(f);
	}

	/**
	 * Called on refresh so that the reloaded rows are reported as viewed again.
	 */
	public void clearSeenMembers() {
		seenMemberNos.clear();
	}
}
