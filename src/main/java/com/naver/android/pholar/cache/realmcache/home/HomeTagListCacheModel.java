package com.naver.android.pholar.cache.realmcache.home;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * Realm-persisted tag list of the home screen, kept as one string under an id.
 */
@RealmClass
public class HomeTagListCacheModel extends RealmObject {

	private String id;
	private String tagList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTagList() {
		return tagList;
	}

	public void setTagList(String tagList) {
		this.tagList = tagList;
	}
}
