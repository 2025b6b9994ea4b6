/*
 * Holds one album search history entry for Realm to persist: the album and member numbers, title,
 * cover URL and size, tags, nickname, and the time it was last updated. The fields are stored only
 * through the plain getters and setters.
 */
package com.naver.android.pholar.cache.realmcache.search;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.Date;

/**
 * Realm-persisted album search history entry with its cover and updateYmdt.
 */
@RealmClass
public class SearchAlbumHistoryCacheModel extends RealmObject {

	/**
	 * Numbers of the album and of its member, kept as they were given.
	 */
	private long albumNo;
	private long memberNo;
	private String title;
	private String coverUrl;
	/**
	 * All of the album's tags, stored as one string.
	 */
	private String tags;
	private String nickname;
	/**
	 * Cover size, stored as two plain ints alongside coverUrl.
	 */
	private int coverWidth;
	private int coverHeight;
	/**
	 * When the entry was last updated; a null value means it was never set.
	 */
	private Date updateYmdt;

	public long getAlbumNo() {
		return albumNo;
	}

	public void setAlbumNo(long albumNo) {
		this.albumNo = albumNo;
	}

	public long getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getCoverWidth() {
		return coverWidth;
	}

	public void setCoverWidth(int coverWidth) {
		this.coverWidth = coverWidth;
	}

	public int getCoverHeight() {
		return coverHeight;
	}

	public void setCoverHeight(int coverHeight) {
		this.coverHeight = coverHeight;
	}

	public Date getUpdateYmdt() {
		return updateYmdt;
	}

	public void setUpdateYmdt(Date updateYmdt) {
		this.updateYmdt = updateYmdt;
	}
}
