/*
 * Realm-persisted record of one tag with its timestamp; it has the same two fields as
 * SearchTagHistoryCacheModel but is stored as its own class.
 */
package com.naver.android.pholar.cache.realmcache.search;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class SearchPicHistoryCacheModel extends RealmObject {

	private String tag;
	private Date updateYmdt;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Date getUpdateYmdt() {
		return updateYmdt;
	}

	public void setUpdateYmdt(Date updateYmdt) {
		this.updateYmdt = updateYmdt;
	}
}
