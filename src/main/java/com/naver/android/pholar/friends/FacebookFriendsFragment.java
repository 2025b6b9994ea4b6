/*
 * Shows the Facebook tab of the find-friends screen. Connecting shows a progress dialog and starts
 * the parent FindFriendsFragment's Facebook login on a new thread, while the public mapSnsAccount
 * takes a login result and sends the SNS mapping request. A mapping reply with rtn_cd 0 leads to
 * fetchFacebookFriends, whose reply is parsed into one always-expanded group, cached in
 * FriendsHolder and shown. showCachedFriends shows the cached list first and then connects again.
 * Three view states toggle the same views, and follow-state events update rows in place.
 */
package com.naver.android.pholar.friends;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.ContactSyncApi;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.ProgressDialog2;
import com.naver.android.pholar.login.LogoutHelper;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsFragment extends BaseFragment {
	private final String tag = "FacebookFriendsFragment";
	/**
	 * Index of the single group that groups holds.
	 */
	private final int TYPE_FACEBOOK_GROUP = 0;
	private final int TYPE_EMPTY_GROUP = 1;

	private FriendsListAdapter adapter;

	private ArrayList<ArrayList<FriendInfo>> groups;
	private ProgressDialog2 loadingDialog;

	private View rootView;
	/**
	 * Latest parsed friends; the same list goes to FriendsHolder and to the adapter.
	 */
	private ArrayList<FriendInfo> friends;
	private ExpandableListView friendsListView;


	public FacebookFriendsFragment() {
		this.enabled = false;
		screenName = "FacebookFriendsFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readArguments();
		app.getEventBus().register(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_find_friends_facebook, container, false);

		rootView.findViewById(R.id.btnLoadFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connectFacebook();
				StatLogger.logClick(NClicks.FIND_FRIENDS_FACEBOOK_CONNECT);
			}
		});

		friendsListView = (ExpandableListView) rootView.findViewById(R.id.friendsListView);
		friendsListView.setDividerHeight(0);

		View footerView = inflater.inflate(R.layout.list_friends_footer, null, false);
		((TextView) footerView.findViewById(R.id.txtCloseDisconnect)).setText(
				getString(R.string.invite_friend_disconnect_facebook));

		footerView.findViewById(R.id.btnDisconnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatLogger.logClick(NClicks.FIND_FRIENDS_FACEBOOK_DISCONNECT);
				confirmDisconnect();
			}
		});

		friendsListView.addFooterView(footerView);

		// Returning true consumes every group click, so the single group never collapses.
		friendsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
				return true;
			}
		});
		
		rootView.findViewById(R.id.btnDisconnect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatLogger.logClick(NClicks.FIND_FRIENDS_FACEBOOK_DISCONNECT);
				confirmDisconnect();
			}
		});

		// The tab always opens in the connect state; a list appears only after connecting or
		// showCachedFriends.
		showLoadingState();

		return rootView;
	}

	@Override
	public void onDestroy() {
		app.getEventBus().unregister(this);
		super.onDestroy();
	}

	private void readArguments() {
		if (getArguments() == null) {
			return;
		}
	}

	/**
	 * The dialog is shown on the calling thread; the login runs on a new thread, and hideLoading
	 * closes the dialog later when the mapping or friend-list step ends.
	 */
	private void connectFacebook() {
		showLoadingDialog();

		Thread loginFacebookThread = new Thread(new Runnable() {
			@Override
			public void run() {
				((FindFriendsFragment)FacebookFriendsFragment.this.getParentFragment()).loginWithFacebook();
			}
		});
		loginFacebookThread.start();
	}

	/**
	 * Returns true only when the status is "success" and result.rtn_cd is 0. A non-success status
	 * closes the dialog and returns false. Any other rtn_cd calls requestFacebookFriends and shows
	 * an error; 120 also logs out of the provider and shows the exist-user message. Any exception,
	 * such as a missing field, requests friends, logs out and shows the general mapping error.
	 */
	private boolean handleMappingResponse(JSONObject response, String provider) {
		try {
			String resultStatus = response.getString("resultStatus");
			if(!"success".equals(resultStatus)) {
				hideLoading();

				return false;
			}

			JSONObject result = response.getJSONObject("result");

			int rtnCd = result.getInt("rtn_cd");
			if (rtnCd == 0) {
				return true;
			}

			new ContactSyncApi().requestFacebookFriends();

			if (rtnCd == 120) {
				LogoutHelper.logoutFromProvider(activity, provider);
				showErrorMessage(activity.getString(R.string.sns_mapping_exist_user));
			} else {
				showErrorMessage(activity.getString(R.string.sns_mapping_error));
			}

		} catch (Exception e) {
			new ContactSyncApi().requestFacebookFriends();
			LogoutHelper.logoutFromProvider(activity, provider);
			showErrorMessage(activity.getString(R.string.sns_mapping_error));
		}

		return false;
	}

	/**
	 * Only the "facebook" provider is mapped; any other closes the dialog and returns. A success
	 * reply goes through handleMappingResponse, while a network error closes the dialog, logs out
	 * and shows the mapping error.
	 */
	public void mapSnsAccount(final String provider, String authorizationCode, String accessToken, String deviceId) {
		if (!provider.equals("facebook")) {
			hideLoading();
			return;
		}

		String url = PholarApiUrls.snsLoginUrl(provider, authorizationCode, accessToken, deviceId);
		AuthJsonRequest snsLoginRequest = new AuthJsonRequest(url,
				null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (handleMappingResponse(response, provider)) {
					fetchFacebookFriends();
				} else {
					hideLoading();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();

				LogoutHelper.logoutFromProvider(activity, provider);
				showErrorMessage(activity.getString(R.string.sns_mapping_error));
			}
		});
		// Volley waits 20000 ms on the first try; the one retry waits 40000 ms, since it adds
		// timeout times the 1.0 multiplier.
		snsLoginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		VolleyManager.getRequestQueue().add(snsLoginRequest);
	}

	/**
	 * Confirm-only dialog that touching outside also dismisses.
	 */
	private void showErrorMessage(String message) {
		new MaterialDialog.Builder(getContext())
				.content(message)
				.positiveText(R.string.confirm).canceledOnTouchOutside(true)
				.show();
	}

	/**
	 * The dialog closes after parsing, whatever parseFriends returns.
	 */
	private void fetchFacebookFriends() {
		String url = PholarApiUrls.facebookFriendsUrl();

		activity.requestJson(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				parseFriends(response);
				hideLoading();
			}
		});
	}

	/**
	 * Maps each element of result.friends to a Profile and uses its facebookName as the name,
	 * skipping elements that fail to read and the logged-in member's own profile. The list is
	 * cached before any view change, so an empty list is cached too. A non-success status or bad
	 * JSON returns false and leaves the cache and views unchanged; both the empty state and a
	 * shown list return true.
	 */
	private boolean parseFriends(JSONObject response) {
		JSONObject resultObject;
		JSONArray friendsArray;
		boolean parseResult = false;

		try {
			String resultStatus = response.getString("resultStatus");
			if(!"success".equalsIgnoreCase(resultStatus)) {
				return false;
			}

			resultObject = response.getJSONObject("result");
			friendsArray = resultObject.getJSONArray("friends");

			friends = new ArrayList<FriendInfo>();

			for (int i = 0; i < friendsArray.length(); i++) {
				FriendInfo friend = new FriendInfo();

				try {
					friend.profile = activity.getObjectMapper().readValue(friendsArray.get(i).toString(), Profile.class);
					friend.name = friend.profile.facebookName;
				} catch (IOException e) {
					continue;
				}

				if (friend.profile.memberNo != LoginSession.getInstance().getMemberNo()) {
					friends.add(friend);
				}
			}

			FriendsHolder.getInstance().setFriends(friends);

			if (friends == null || friends.size() == 0) {
				showEmptyState();
				return true;
			}

			groups = new ArrayList<ArrayList<FriendInfo>>();

			new ContactSyncApi().sortFollowingFirst(friends);

			groups.add(TYPE_FACEBOOK_GROUP, friends);

			adapter = new FriendsListAdapter(activity, groups);
			friendsListView.setAdapter(adapter);

			for (int i = 0; i < groups.size(); i++) {
				friendsListView.expandGroup(i);
			}

			parseResult = true;
			showListState();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parseResult;
	}

	/**
	 * A null cache means no list has been stored or the account was disconnected, so the views
	 * stay as they are. An empty cache shows the empty state; otherwise the cached list fills a
	 * new adapter. connectFacebook runs in every case.
	 */
	public void showCachedFriends() {
		ArrayList<FriendInfo> cachedFriends = FriendsHolder.getInstance().getFriends();
		if(cachedFriends != null) {
			if(cachedFriends.size() == 0) {
				showEmptyState();
			} else {
				groups = new ArrayList<ArrayList<FriendInfo>>();
				groups.add(TYPE_FACEBOOK_GROUP, cachedFriends);

				adapter = new FriendsListAdapter(activity, groups);
				friendsListView.setAdapter(adapter);

				for (int i = 0; i < groups.size(); i++) {
					friendsListView.expandGroup(i);
				}
				showListState();
			}
		}

		connectFacebook();
	}

	/**
	 * Forgets the dialog only when it is showing; with no dialog it does nothing.
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void showLoadingDialog() {
		loadingDialog = ProgressDialog2.show(
				getActivity(),
				null, null, true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onEvent(Map<String, Object> mapData) {
		String event = (String) mapData.get("event");

		if ("ecfu".equals(event)) {
			updateFollowState(mapData);
		}
	}

	/**
	 * Searches only the Facebook group and stops at the first friend with the event's memberNo;
	 * the casts need a Long memberNo and a Boolean isFollow.
	 */
	private void updateFollowState(Map<String, Object> mapData) {
		if (groups == null) {
			return;
		}
		long memberNo = (Long) mapData.get("memberNo");
		ArrayList<FriendInfo> friends = groups.get(TYPE_FACEBOOK_GROUP);

		for (FriendInfo friend : friends) {
			if (friend.profile.memberNo == memberNo) {
				friend.profile.isFollowing = (Boolean) mapData.get("isFollow");

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * A "success" disconnect returns to the connect state and clears the cache, so a later
	 * showCachedFriends leaves the views alone; other outcomes show a failure message.
	 */
	private void confirmDisconnect() {
		new MaterialDialog.Builder(this.getContext())
				.content(R.string.invite_friend_disconnect_desc_facebook)
				.positiveText(R.string.common_disconnect)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog,
										@NonNull DialogAction dialogAction) {
						((FindFriendsFragment)FacebookFriendsFragment.this.getParentFragment()).getFriendsApi().sendRequest("FACEBOOK",
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject jsonObject) {
										try {
											if ("success".equals(jsonObject.getString("resultStatus"))) {
												showLoadingState();
												FriendsHolder.getInstance().setFriends(null);
											} else {
												activity.showMessage("Failed to request");
											}
										} catch (JSONException e) {
											activity.showMessage("Failed to request");
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										activity.showMessage("Failed to request");
									}
								});
					}
				}).show();
	}

	/**
	 * The three states toggle the same views: empty shows the container with the no-friend text
	 * instead of the list.
	 */
	private void showEmptyState() {
		rootView.findViewById(R.id.friendsListLayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.friendsListView).setVisibility(View.GONE);
		rootView.findViewById(R.id.loadFriendsListLayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.noFriend).setVisibility(View.VISIBLE);
	}

	private void showLoadingState() {
		rootView.findViewById(R.id.friendsListLayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.loadFriendsListLayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.noFriend).setVisibility(View.GONE);
	}

	private void showListState() {
		rootView.findViewById(R.id.friendsListLayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.friendsListView).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.loadFriendsListLayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.noFriend).setVisibility(View.GONE);
	}
}
