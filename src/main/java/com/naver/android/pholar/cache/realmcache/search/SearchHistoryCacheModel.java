/*
 * Realm-persisted record of one search history entry, written and read by
 * SearchHistoryCacheWrapper through RealmManager. The wrapper uses the id field to tell whether an
 * entry already exists, so equal ids mean the same entry; the remaining fields describe what the
 * entry points to.
 */
package com.naver.android.pholar.cache.realmcache.search;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class SearchHistoryCacheModel extends RealmObject {

	/**
	 * Entries added through the wrapper never have a blank id, since it returns early on a null,
	 * empty or whitespace-only id.
	 */
	private String id;
	private int historyType;
	private String body;

	private String imageUrl;
	/**
	 * memberNo, albumNo, profileManageType and postNo are primitives, so they read as zero when
	 * never set, while the String and Date fields read as null.
	 */
	private long memberNo;
	private long albumNo;
	private int profileManageType;
	private long postNo;

	private Date updateYmdt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getHistoryType() {
		return historyType;
	}

	public void setHistoryType(int historyType) {
		this.historyType = historyType;
	}

	public Date getUpdateYmdt() {
		return updateYmdt;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setUpdateYmdt(Date updateYmdt) {
		this.updateYmdt = updateYmdt;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}

	public long getAlbumNo() {
		return albumNo;
	}

	public void setAlbumNo(long albumNo) {
		this.albumNo = albumNo;
	}

	public int getProfileManageType() {
		return profileManageType;
	}

	public void setProfileManageType(int profileManageType) {
		this.profileManageType = profileManageType;
	}

	public long getPostNo() {
		return postNo;
	}

	public void setPostNo(long postNo) {
		this.postNo = postNo;
	}
}
