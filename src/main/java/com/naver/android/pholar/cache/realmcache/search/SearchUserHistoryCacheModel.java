/*
 * Holds one user search history entry for Realm to persist: the member number, icon URL, name,
 * tag, intro, officialYn and the time it was last updated. The fields are stored only through the
 * plain getters and setters.
 */
package com.naver.android.pholar.cache.realmcache.search;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.Date;

/**
 * Realm-persisted user search history entry with its updateYmdt.
 */
@RealmClass
public class SearchUserHistoryCacheModel extends RealmObject {

	/**
	 * Number of the member found by the search.
	 */
	private long memberNo;
	private String iconUrl;
	private String name;
	private String tag;
	private String intro;
	/**
	 * Stored as a string, in the form it was given.
	 */
	private String officialYn;
	/**
	 * Time the entry was last updated; stays null until set.
	 */
	private Date updateYmdt;

	public long getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getOfficialYn() {
		return officialYn;
	}

	public void setOfficialYn(String officialYn) {
		this.officialYn = officialYn;
	}

	public Date getUpdateYmdt() {
		return updateYmdt;
	}

	public void setUpdateYmdt(Date updateYmdt) {
		this.updateYmdt = updateYmdt;
	}
}
