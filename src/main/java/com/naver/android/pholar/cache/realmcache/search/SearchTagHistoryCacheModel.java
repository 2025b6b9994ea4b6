/*
 * Realm-persisted record of one tag with its timestamp, kept as a class separate from
 * SearchPicHistoryCacheModel even though the fields match.
 */
package com.naver.android.pholar.cache.realmcache.search;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class SearchTagHistoryCacheModel extends RealmObject {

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
