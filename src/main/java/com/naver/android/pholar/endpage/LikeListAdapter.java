/*
 * Renders each member who liked an item as a row with avatar, nickname, optional intro, at most
 * one badge and a follow button, and sends follow or unfollow requests from that button. Row state
 * lives in the shared profiles list. A tap flips followingYn at once, and toggleFollow then sends
 * the matching request. The response either broadcasts the new state on the event bus or puts the
 * old state back and redraws. Listeners such as LikeFragment receive these "ecfu" events and
 * update their own rows.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.makeramen.RoundedImageView;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeListAdapter extends ArrayAdapter<Profile> {
	/**
	 * The same list the adapter was constructed with, so changes made here are seen by the list's
	 * owner.
	 */
	ArrayList<Profile> profiles;
	BaseActivity activity;

	public LikeListAdapter(Context context, int resource, ArrayList<Profile> object) {
		super(context, resource, object);
		profiles = object;
		activity = (BaseActivity)context;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout defaults.
		final View rowView = layoutInflater.inflate(R.layout.like_listview_item, parent, false);

		RoundedImageView profileImg = (RoundedImageView)rowView.findViewById(R.id.imgProfile);
		FontSettableTextView textNickname = (FontSettableTextView)rowView.findViewById(R.id.txtNickname);

		View profileBadge = rowView.findViewById(R.id.imgOfficial);
		View pholargapherBadge = rowView.findViewById(R.id.imgPholarGrapher);
		View travelerBadge = rowView.findViewById(R.id.like_item_traveler_badge);
		FontSettableTextView textIntro = (FontSettableTextView)rowView.findViewById(R.id.intro);
		final FollowButtonSmall btnFollow = (FollowButtonSmall)rowView.findViewById(R.id.btnFollow);

		final Profile profile = profiles.get(position);

		if (StringUtils.isBlank(profile.introduceDesc)) {
			textIntro.setVisibility(View.GONE);
		} else {
			textIntro.setText(profile.introduceDesc);
		}
		textNickname.setText(profile.nickname);
		textNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.openProfileDefault(activity, profile.memberNo);
				StatLogger.logClick(NClicks.GOOD_PROFILE);
			}
		});

		// All badges are hidden first and the switch shows at most one, so a profile type outside
		// the three cases gets no badge.
		profileBadge.setVisibility(View.GONE);
		pholargapherBadge.setVisibility(View.GONE);
		travelerBadge.setVisibility(View.GONE);

		switch (profile.profileManageType) {
			case OFFICIAL: profileBadge.setVisibility(View.VISIBLE); break;
			case PHOLARGRAPHER: pholargapherBadge.setVisibility(View.VISIBLE); break;
			case TRAVELER: travelerBadge.setVisibility(View.VISIBLE); break;
			default: break;
		}

		// The placeholder is set first and stays if the profile has no image URL; otherwise the
		// loader fetches the URL with the follow-icon thumbnail suffix appended.
		profileImg.setImageResource(R.drawable.common_noneprofile_ss);
		if (StringUtils.isNotBlank(profile.imageUrl)) {
			ImageLoader.load(profileImg, profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));
		}

		// The logged-in member's own row gets no follow button.
		if (MainApplication.getLoginManager().getMemberNo() != profile.memberNo) {
			btnFollow.setVisibility(View.VISIBLE);
			btnFollow.setFollowDefault(profile.followingYn.equalsIgnoreCase("Y"));
			btnFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is flipped before the request so the button reacts at once, and
					// toggleFollow then reads the new value. Example: a member shown as not
					// followed becomes "Y", the button turns on, and the request asks to follow.
					if (profiles.get(position).followingYn.equalsIgnoreCase("Y")) {
						profiles.get(position).followingYn = "N";
						btnFollow.setFollowOff(true);
						StatLogger.logClick(NClicks.GOOD_UNFOLLOW);
					} else {
						profiles.get(position).followingYn = "Y";
						btnFollow.setFollowOn(true);
						StatLogger.logClick(NClicks.GOOD_FOLLOW);
					}
					toggleFollow(position);
				}
			});
		} else {
			btnFollow.setVisibility(View.GONE);
		}

		profileImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.openProfileDefault(activity, profile.memberNo);
			}
		});


		return rowView;
	}

	public void toggleFollow(final int position) {
		final Profile profile = profiles.get(position);
		// isFollowing is the state after the tap, that is, the state to request, not the one shown
		// before it.
		final boolean isFollowing = "Y".equals(profile.followingYn);
		String url = PholarApiUrls.followUserUrl(profile.memberNo, isFollowing);
		AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String resultStatus = response.getString("resultStatus");
					// On success the new state is broadcast so other screens listing this member
					// can update.
					if ("success".equals(resultStatus)) {
						Map<String, Object> event = new HashMap<>();
						event.put("event", "ecfu");
						event.put("isFollow", isFollowing);
						event.put("memberNo", profile.memberNo);

						MainApplication.getInstance().getEventBus().post(event);
					} else {
						// When the server refuses, its error message is shown, the opposite state
						// is broadcast and followingYn is put back. Example: a tap from "N" to "Y"
						// that is refused posts isFollow=false and restores "N".
						activity.showToast(response.getJSONObject("result").getString("errorMessage"), Toast.LENGTH_SHORT);

						Map<String, Object> event = new HashMap<>();
						event.put("event", "ecfu");
						event.put("isFollow", !isFollowing);
						event.put("memberNo", profile.memberNo);

						MainApplication.getInstance().getEventBus().post(event);

						if (isFollowing) {
							LikeListAdapter.this.profiles.get(position).followingYn = "N";
						} else {
							LikeListAdapter.this.profiles.get(position).followingYn = "Y";
						}

						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP error is rolled back the same way as a refused request.
				activity.handleVolleyError(error);

				Map<String, Object> event = new HashMap<>();
				event.put("event", "ecfu");
				event.put("isFollow", !isFollowing);
				event.put("memberNo", profile.memberNo);

				MainApplication.getInstance().getEventBus().post(event);

				if (isFollowing) {
					LikeListAdapter.this.profiles.get(position).followingYn = "N";
				} else {
					LikeListAdapter.this.profiles.get(position).followingYn = "Y";
				}

				notifyDataSetChanged();
			}
		});
		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}
}
