/*
 * Shows the contacts tab of the find-friends screen. It reads device contacts through the parent
 * FindFriendsFragment's ContactSyncApi, sends them to the server and splits the reply into two
 * expandable groups. A load starts from the load button (after privacy agreement and the contacts
 * permission), from onCreateView when the parent reports phonebook finding is on, or from
 * onItemSelected3, and each load runs fetchFriends on a new thread. The first group holds contacts
 * matched to member profiles other than the logged-in user's, and the second holds the remaining
 * contacts. Three view states toggle the same four views, and follow-state events from the app
 * event bus update matching rows in place.
 */
package com.naver.android.pholar.friends;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.ContactSyncApi;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.PrivacyPolicyRequester;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.PrivacyAgreementDialog;
import com.naver.android.pholar.custom.ProgressDialog2;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.permission.PermissionHelper;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFriendsFragment extends BaseFragment {
	private final String tag = "ContactFriendsFragment";
	/**
	 * Group indices into groups; the adapter shows phoneFriends as group 0 and mailFriends as
	 * group 1.
	 */
	private final int TYPE_PHONE = 0;
	private final int TYPE_MAIL = 1;

	/**
	 * One inner list per group; null until a load with results, which updateFollowState checks
	 * before reading it.
	 */
	private ArrayList<ArrayList<FriendInfo>> groups;
	private FriendsListAdapter adapter;

	private ProgressDialog2 loadingDialog;
	private View rootView;

	/**
	 * Set by the load button so the next load shows a progress dialog; onCreateView clears it
	 * before its own automatic load, and onItemSelected3 reuses whatever it holds.
	 */
	boolean connectRequested = false;

	private ArrayList<FriendInfo> phoneFriends;
	private ArrayList<FriendInfo> mailFriends;

	/**
	 * True from the start of a background load until hideLoading runs; read through isLoading.
	 */
	private boolean loading3;

	/**
	 * The config's isPhonebookFinding, then as a load or Disconnect here leaves it; the view the
	 * pager builds again on coming back reads it.
	 */
	private boolean phonebookFinding;

	/**
	 * Handler on the thread that builds the fragment; what 1 switches to the list state and closes
	 * the dialog, and what 0 only closes the dialog. fetchFriends posts 1 once the adapter is
	 * filled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					hideLoading();
					return true;

				case 1:
					showListState();
					hideLoading();
					return true;

				default:
					return false;
			}
		}
	});
	private ExpandableListView friendsListView;
	/**
	 * Device contacts keyed by the strings matched against Profile.personalNo; parseFriends
	 * removes each matched key, so whatever remains are the unmatched contacts.
	 */
	private HashMap<String, FriendInfo> contactsByKey;

	public ContactFriendsFragment() {
		this.enabled = false;
		screenName = "ContactFriendsFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The parent must be a FindFriendsFragment or the cast fails; the flag decides in
		// onCreateView whether the list loads at once or the connect prompt shows.
		phonebookFinding = ((FindFriendsFragment) getParentFragment()).isPhonebookFinding();

		if (!PreferenceStore.getBoolean("privacy_policy_agree", false)) {
			PrivacyPolicyRequester.loadPrivacyPolicy();
		}
		readArguments();
		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_find_friends_contact, container, false);

		rootView.findViewById(R.id.btnLoadFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks this load as user-started so loadFriends shows the progress dialog.
				connectRequested = true;
				if (PreferenceStore.getBoolean("privacy_policy_agree", false)) {
					connectContacts();
				} else {
					// Without a stored agreement, contacts are read only after the server confirms
					// the agreement from this dialog.
					final PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(getActivity(), R.style.PersonalInfoAgreementDialog);
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialogInterface) {
							dialog.setAgreeListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only a reply with resultStatus "success" and a true
									// result.privacy stores the flag and starts connectContacts;
									// any other reply or a JSON error just closes the dialog,
									// leaving the flag false so the next tap asks again.
									String url = PholarApiUrls.modifyAgreementUrl(true);
									activity.requestJson(1, url, new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											if (response == null) {
												Logger.logError(tag, "response is null");
												dialog.dismiss();
												return;
											}

											JSONObject result;
											boolean privacy;
											try {
												String resultStatus = response.getString("resultStatus");
												if("success".equals(resultStatus)) {
													result = response.getJSONObject("result");
													// Boolean.valueOf gives true only for "true" in any
													// case; any other string gives false.
													privacy = Boolean.valueOf(result.getString("privacy"));
													Logger.logVerbose(tag, "privacy agree = " + privacy);
													if (privacy) {
														PreferenceStore.putBoolean("privacy_policy_agree", privacy);
														connectContacts();
													}
												}
											} catch (JSONException e) {
												Logger.logError(tag, e.getMessage());
											}
											dialog.dismiss();
										}
									});
								}
							});
						}
					});
					dialog.show();
				}
			}
		});

		friendsListView = (ExpandableListView) rootView.findViewById(R.id.friendsListView);

		// The footer puts a Disconnect button under the list; it and btnDisconnect2 log the same
		// click and open the same confirmation.
		View footerView = inflater.inflate(R.layout.list_friends_footer, null, false);
		footerView.findViewById(R.id.txtFaceDescInvisibleUser).setVisibility(View.GONE);
		footerView.findViewById(R.id.btnDisconnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_DISCONNECT);
				confirmDisconnect();
			}
		});

		friendsListView.addFooterView(footerView);

		rootView.findViewById(R.id.btnDisconnect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_DISCONNECT);
				confirmDisconnect();
			}
		});

		// Loads at once without a dialog, but only when checkPermission returns true; otherwise
		// the view stays as inflated.
		if (phonebookFinding) {
			connectRequested = false;
			if (PermissionHelper.checkPermission(activity, R.string.permission_dialog_rc_content, 42, android.Manifest.permission.READ_CONTACTS))
				loadFriends(connectRequested);
		}
		else
			showLoadingState();

		return rootView;
	}

	@Override
	public void onItemSelected3(int position) {
		loadFriends(connectRequested);
	}

	/**
	 * The dialog is shown on the calling thread before the background thread starts.
	 */
	private void loadFriends(final boolean showDialog) {
		if (showDialog)
			showLoading();

		Thread syncThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loading3 = true;
				fetchFriends();
			}
		});
		syncThread.start();
	}

	/**
	 * Both the load and the connect click log happen only when checkPermission returns true.
	 */
	private void connectContacts() {
		if (PermissionHelper.checkPermission(activity, R.string.permission_dialog_rc_content, 42, android.Manifest.permission.READ_CONTACTS)) {
			loadFriends(connectRequested);
			StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_CONNECT);
		}
	}

	/**
	 * Sends the PHONEBOOK disconnect through the parent's API once confirmed. On resultStatus
	 * "success" it clears phonebookFinding and returns to the connect state. Any other status, a
	 * JSON error or a network error shows a failure message.
	 */
	private void confirmDisconnect() {
		new MaterialDialog.Builder(this.getContext())
				.content(R.string.invite_friend_disconnect_desc)
				.positiveText(R.string.common_disconnect)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog,
										@NonNull DialogAction dialogAction) {
						((FindFriendsFragment)ContactFriendsFragment.this.getParentFragment()).getFriendsApi().sendRequest("PHONEBOOK",
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject jsonObject) {
										try {
											if ("success".equals(jsonObject.getString("resultStatus"))) {
												phonebookFinding = false;
												showLoadingState();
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

	@Override
	public void onDestroy() {
		app.getEventBus().unregister(this);
		super.onDestroy();
	}

	/**
	 * Runs on the thread from loadFriends: it collects contacts, builds request parameters from
	 * them, and sends the friend-list and follower-list requests with the same parameters. The
	 * friend-list reply is parsed into the two groups, then either shows the empty state or fills
	 * a new adapter and posts message 1.
	 */
	private void fetchFriends() {
		ContactSyncApi contactSyncApi = ((FindFriendsFragment)getParentFragment()).getFriendsApi();

		contactsByKey = contactSyncApi.collectContacts(getActivity());

		HashMap<String, String> params = contactSyncApi.buildContactParams(contactsByKey);

		contactSyncApi.fetchFriendList(activity, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Thread readFromDbThread = new Thread(new Runnable() {
					@Override
					public void run() {

					}
				});

				Thread additionalThread = new Thread(new Runnable() {
					@Override
					public void run() {

					}
				}); additionalThread.start();

				// Fresh lists per reply, so a reload never mixes with earlier results;
				// phonebookFinding becomes false when the status is not success or the JSON fails.
				phoneFriends = new ArrayList<FriendInfo>();
				mailFriends = new ArrayList<FriendInfo>();

				phonebookFinding = parseFriends(response, phoneFriends, mailFriends);

				// Both lists are empty when no contacts were collected, when every contact matched
				// the logged-in member, or when parsing failed.
				if (phoneFriends != null && phoneFriends.size() == 0 && mailFriends != null && mailFriends.size() == 0) {
					hideLoading();
					showEmptyState();
					return;
				}

				groups = new ArrayList<ArrayList<FriendInfo>>();

				ContactSyncApi api = new ContactSyncApi();
				api.sortFollowingFirst(phoneFriends);
				Collections.sort(mailFriends, ContactSyncApi.NAME_COMPARATOR);

				// The indexed adds need TYPE_PHONE first: adding at index 1 to an empty list would
				// throw.
				groups.add(TYPE_PHONE, phoneFriends);
				groups.add(TYPE_MAIL, mailFriends);

				adapter = new FriendsListAdapter(activity, groups);
				friendsListView.setAdapter(adapter);

				for (int i = 0; i < groups.size(); i++) {
					friendsListView.expandGroup(i);
				}

				handler.sendEmptyMessage(1);
			}
		});


		contactSyncApi.fetchFollowerList(activity, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {

			}
		});

	}

	private void readArguments() {
		if (getArguments() == null) {
			return;
		}
	}

	/**
	 * Matches server profiles to device contacts. For each profile, the contact with its
	 * personalNo is taken out of contactsByKey; unless the profile is the logged-in member's, it
	 * gets the profile and joins the first list. Every contact still left then goes to the second
	 * list. Example: contacts A, B, C with profiles for A and for the user's own C give first list
	 * [A], second list [B], and C is dropped. Returns true only for a "success" status, compared
	 * ignoring case, with both arrays present.
	 */
	private boolean parseFriends(JSONObject response, ArrayList<FriendInfo> phoneFriends, ArrayList<FriendInfo> mailFriends) {
		JSONObject resultObject;
		boolean parseResult = false;
		try {
			String resultStatus = response.getString("resultStatus");
			if("success".equalsIgnoreCase(resultStatus)) {
				resultObject = response.getJSONObject("result");
				JSONArray phoneFriendArray = resultObject.getJSONArray("phoneFriends");
				JSONArray mailFriendArray = resultObject.getJSONArray("mailFriends");

				HashMap<String, Profile> phoneProfileHashMap = parseProfiles(activity.getObjectMapper(), phoneFriendArray);
				HashMap<String, Profile> mailProfileHashMap = parseProfiles(activity.getObjectMapper(), mailFriendArray);

				for (Map.Entry<String, Profile> entry : phoneProfileHashMap.entrySet()) {
					// remove rather than get, so a matched contact cannot also land in the
					// leftover group.
					FriendInfo info = contactsByKey.remove(entry.getKey());
					if (info != null && entry.getValue().memberNo != LoginSession.getInstance().getMemberNo()) {
						info.profile = entry.getValue();
						phoneFriends.add(info);
					}
				}

				for (Map.Entry<String, Profile> entry : mailProfileHashMap.entrySet()) {
					FriendInfo info = contactsByKey.remove(entry.getKey());
					if (info != null && entry.getValue().memberNo != LoginSession.getInstance().getMemberNo()) {
						info.profile = entry.getValue();
						phoneFriends.add(info);
					}
				}

				// contacts without a matching member go to the second group
				for (FriendInfo info : contactsByKey.values()) {
					mailFriends.add(info);
				}

				parseResult = true;
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parseResult;

	}

	/**
	 * Maps each array element to a Profile with Jackson, keyed by personalNo. An element that
	 * fails to map is skipped, and a later element with the same personalNo replaces an earlier
	 * one. Returns null when either argument is null.
	 */
	private HashMap<String, Profile> parseProfiles(ObjectMapper mapper, JSONArray profileArray) {
		HashMap<String, Profile> profileHashMap = null;
		if (profileArray != null && mapper != null) {
			profileHashMap = new HashMap<String, Profile>();
			for (int i = 0; i < profileArray.length(); i++) {
				try {
					Profile p = mapper.readValue(profileArray.get(i).toString(), Profile.class);
					profileHashMap.put(p.personalNo, p);
				} catch (Exception e) {

				}
			}
		}
		return  profileHashMap;
	}

	/**
	 * Forgets the dialog only when it was showing; the loading flag is cleared either way.
	 */
	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		loading3 = false;
	}

	/**
	 * Cancelling only dismisses the dialog; the background load keeps running.
	 */
	public void showLoading() {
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
	 * Searches only group 0 for the first friend with the event's memberNo, sets isFollowing from
	 * isFollow and refreshes the adapter. memberNo must be a Long and isFollow a Boolean, or the
	 * casts fail.
	 */
	private void updateFollowState(Map<String, Object> mapData) {
		if (groups == null) {
			return;
		}
		long memberNo = (Long) mapData.get("memberNo");
		ArrayList<FriendInfo> friends = groups.get(TYPE_PHONE);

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
	 * The three states toggle the same views: empty shows the container with the no-friend text
	 * instead of the list.
	 */
	private void showEmptyState() {
		rootView.findViewById(R.id.friendsListLayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.friendsListView).setVisibility(View.GONE);
		rootView.findViewById(R.id.loadFriendsListLayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.noFriend).setVisibility(View.VISIBLE);
	}

	/**
	 * The list view's own visibility is left alone here, because its container is hidden.
	 */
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

	/**
	 * Reports whether a background load started and hideLoading has not yet run.
	 */
	public boolean isLoading() {
		return loading3;
	}
}
