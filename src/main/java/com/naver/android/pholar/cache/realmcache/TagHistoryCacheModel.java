package com.naver.android.pholar.cache.realmcache;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * Realm-persisted tag history: the recent tags joined into one string, kept under an id.
 */
@RealmClass
public class TagHistoryCacheModel extends RealmObject {

	private String id;
	private String tagHistory;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTagHistory() {
		return tagHistory;
	}

	public void setTagHistory(String tagHistory) {
		this.tagHistory = tagHistory;
	}
}
