/*
 * Caches the last Facebook friend list process-wide: a lazily created singleton whose getter and
 * setter share one static field.
 */
package com.naver.android.pholar.friends;

import java.util.ArrayList;

public class FriendsHolder {
	private static FriendsHolder instance;

	public static ArrayList<FriendInfo> friends;

	public static synchronized FriendsHolder getInstance() {
		if (instance == null) {
			instance = new FriendsHolder();
		}
		return instance;
	}

	public ArrayList<FriendInfo> getFriends() {
		return friends;
	}
	public void setFriends(ArrayList<FriendInfo> friends) {
		this.friends = friends;
	}
}
