/*
 * Gathers the device's contacts, turns them into the parameters the server needs for phonebook
 * friend matching, and sends the related friend-finding requests. collectContacts reads phone
 * rows, merges email rows by contact id, then keys each contact by its E.164 number and by its
 * email; buildContactParams turns that map into JSON-array parameters for fetchFollowerList or
 * fetchFriendList. The comparators and sortFollowingFirst order the resulting FriendInfo lists by
 * name or nickname.
 */
package com.naver.android.pholar.api;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.friends.FriendInfo;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSyncApi {

	/**
	 * Working record for one device contact while the two cursors are read; as an inner class,
	 * each instance belongs to a ContactSyncApi.
	 */
	public class ContactInfo {
		private long contactId;
		private String phone;
		private String name;
		private String email;

		public long getContactId() {
			return contactId;
		}

		public void setContactId(long contactId) {
			this.contactId = contactId;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

	}

	/**
	 * 동기화가 되어있는지 리스트 가져옵니다.
	 * 
	 * @param host
	 * @param param
	 * @param listener
	 */
	public void fetchFollowerList(BaseActivity host, Map<String, String> param, Response.Listener<JSONObject> listener) {
		// Returns without sending and without calling the listener when the URL is empty or any
		// argument is null.
		final String url = PholarApiUrls.saveMyPhonebookUrl();
		if (StringUtils.isEmpty(url) || param == null || listener == null || host == null) {
			return;
		}
		// Sending and error handling are left to the host's requestPost.
		host.requestPost(url, param, listener);
	}

	/**
	 * 팔로잉 리스트를 가져옵니다.
	 * 
	 * @param host
	 * @param param
	 * @param listener
	 */
	public void fetchFriendList(BaseActivity host, Map<String, String> param, Response.Listener<JSONObject> listener) {
		final String url = PholarApiUrls.phonebookFriendsUrl();
		if (StringUtils.isEmpty(url) || param == null || listener == null || host == null) {
			return;
		}
		host.requestPost(url, param, listener);
	}

	/**
	 * 서버와 동기화할 테이터를 만듭니다.
	 * 
	 * @param map
	 * @return
	 */
	public HashMap<String, String> buildContactParams(HashMap<String, FriendInfo> map) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray phoneList = new JSONArray();
		JSONArray emailList = new JSONArray();
		// A contact stored under both its phone key and its email key is visited twice, so its
		// number and address each appear twice in the arrays.
		for (Map.Entry<String, FriendInfo> e : map.entrySet()) {
			// unusedText holds the E.164 number set in collectContacts; a contact whose number did
			// not parse contributes only its email.
			if (StringUtils.isNotEmpty(e.getValue().unusedText)) {
				phoneList.put(e.getValue().unusedText);
			}
			if (StringUtils.isNotEmpty(e.getValue().email)) {
				emailList.put(e.getValue().email);
			}
		}
		// Both lists are sent as JSON array strings; an empty map yields [] for each.
		params.put("phoneList", phoneList.toString());
		params.put("emailList", emailList.toString());
		return params;
	}

	/**
	 * 디바이스에서 사용자 연락처와 이메일정보를 추출합니다.
	 * 
	 * @param host
	 * @return
	 */
	public HashMap<String, FriendInfo> collectContacts(Activity host) {
		// Phone rows are read first: the email pass attaches addresses to those entries and
		// creates entries only for contacts that have no phone row.
		HashMap<Long, ContactInfo> cset = readPhoneContacts(host);
		readEmailContacts(host, cset);

		HashMap<String, FriendInfo> map = new HashMap<String, FriendInfo>();
		PhoneNumberUtil pUtil = PhoneNumberUtil.getInstance();
		for (Long key : cset.keySet()) {
			ContactInfo info = cset.get(key);
			FriendInfo friend = new FriendInfo();
			friend.name = info.getName();

			friend.phoneNumber = info.getPhone();
			friend.contactId = info.getContactId();
			friend.email = info.getEmail();

			if (StringUtils.isNotEmpty(friend.phoneNumber)) {
				try {
					// Parsed with KR as the default region, so 010-1234-5678 becomes +821012345678
					// while a number starting with + keeps its own country; a parse failure
					// silently skips the phone key.
					friend.unusedText = pUtil.format(pUtil.parse(friend.phoneNumber, "KR"), PhoneNumberUtil.PhoneNumberFormat.E164);
					map.put(friend.unusedText, friend);
				} catch (NumberParseException e) {
				}
			}
			if (StringUtils.isNotEmpty(friend.email)) {
				// The same FriendInfo may be stored under both keys; two contacts sharing a number
				// or email overwrite each other and the later one is kept.
				map.put(friend.email, friend);
			}
		}
		return map;
	}

	public void fetchInviteList(BaseActivity host) {
		// The reply is ignored.
		host.requestJson(PholarApiUrls.facebookFriendsUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
			}
		});
	}

	/**
	 * 친구요청을 서버에 보냅니다.
	 * 
	 * @param type
	 * @param listener
	 *            (nullable)
	 * @param errListener
	 *            (nullable)
	 */
	public void sendRequest(String type, Response.Listener<JSONObject> listener, Response.ErrorListener errListener) {
		String url = PholarApiUrls.closeFriendsFindingUrl(type);
		AuthJsonRequest request = new AuthJsonRequest(url, null, listener, errListener);
		// No-retry policy, so a failed request is not resent.
		request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	public void requestFacebookFriends() {
		// Same request as sendRequest with type FACEBOOK, with both reply and error discarded.
		String url = PholarApiUrls.closeFriendsFindingUrl("FACEBOOK");
		AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * 닉네임순으로 정렬하고, 팔로잉하지 않는 친구를 팔로잉 중인 친구 앞에 둡니다.
	 * 
	 * @param list
	 */
	public void sortFollowingFirst(ArrayList<FriendInfo> list) {
		if (list == null) {
			return;
		}
		ArrayList<FriendInfo> following = new ArrayList<FriendInfo>();
		ArrayList<FriendInfo> notFollowing = new ArrayList<FriendInfo>();

		for (FriendInfo info : list) {
			// profile must be set on every entry, otherwise this throws NullPointerException.
			if (info.profile.isFollowing) {
				following.add(info);
			} else {
				notFollowing.add(info);
			}
		}
		Collections.sort(following, NICKNAME_COMPARATOR);
		Collections.sort(notFollowing, NICKNAME_COMPARATOR);

		// Rebuilds the caller's list in place. Example: B following, A and C not following gives
		// A, C, B.
		list.clear();
		for (FriendInfo friend : notFollowing) {
			list.add(friend);
		}
		for (FriendInfo friend : following) {
			list.add(friend);
		}
	}

	/**
	 * fetch phone book from current active device.
	 * 
	 * @param host
	 *            authenticate activity
	 * @return HashMap
	 */
	public HashMap<Long, ContactInfo> readPhoneContacts(Activity host) {
		Cursor cursor;
		Uri uri = Phone.CONTENT_URI;
		String projection[] = { Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME };
		// Phone.CONTENT_URI gives one row per number, so a contact with several numbers keeps only
		// the last one read.
		cursor = host.getContentResolver().query(uri, projection, null, null, null);
		HashMap<Long, ContactInfo> contacts = new HashMap<Long, ContactInfo>();

		// An empty result skips the loop and returns an empty map.
		if (cursor.moveToFirst()) {
			do {
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setContactId(cursor.getLong(0));
				contactInfo.setPhone(cursor.getString(1));
				contactInfo.setName(cursor.getString(2));

				contacts.put(cursor.getLong(0), contactInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return contacts;
	}

	/**
	 * email 정보를 읽어서 map에 param으로 전달 한 정보를 추가 합니다.
	 * 
	 * @param host
	 * @param contacts
	 *            email 정보가 추가 될 리스트 입니다.
	 */
	public void readEmailContacts(Activity host, HashMap<Long, ContactInfo> contacts) {
		Cursor cursor;
		Uri uri = Email.CONTENT_URI;
		// Columns are read by index below: 0 contact id, 1 address, 2 display name.
		String projection[] = { Email.CONTACT_ID, Email.DATA1, Data.DISPLAY_NAME };
		cursor = host.getContentResolver().query(uri, projection, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				// Each email row overwrites the previous address for that contact, so only the
				// last one is kept.
				if (contacts.containsKey(cursor.getLong(0))) {
					contacts.get(cursor.getLong(0)).setEmail(cursor.getString(1));
					contacts.get(cursor.getLong(0));
				} else {
					// Email-only contacts get an entry with no phone, so collectContacts keys them
					// by email alone.
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setContactId(cursor.getLong(0));
					contactInfo.setEmail(cursor.getString(1));
					contactInfo.setName(cursor.getString(2));
					contacts.put(cursor.getLong(0), contactInfo);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Orders by contact name with the default locale's Collator; declared raw, so the casts assume
	 * every element is a FriendInfo.
	 */
	public static final Comparator<FriendInfo> NAME_COMPARATOR = new Comparator() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object object1, Object object2) {
			return compareFriends((FriendInfo) object1, (FriendInfo) object2);
		}

		public int compareFriends(FriendInfo friend1, FriendInfo friend2) {
			return collator.compare(friend1.name, friend2.name);
		}
	};

	/** 닉네임을 비교 한다. */
	public static final Comparator<FriendInfo> NICKNAME_COMPARATOR = new Comparator() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object object1, Object object2) {
			return compareFriends((FriendInfo) object1, (FriendInfo) object2);
		}

		public int compareFriends(FriendInfo friend1, FriendInfo friend2) {
			// Compares profile nicknames, so profile must be non-null, as in sortFollowingFirst.
			return collator.compare(friend1.profile.nickname, friend2.profile.nickname);
		}
	};

}
