/*
 * Plain public-field holder for an album's ids, title, thumbnail and insert time.
 */
package com.naver.android.pholar.search.album;

public class SearchAlbumRecord {
	public long albumId;

	public String memberNo;

	public String albumNo;

	public String title;

	public String thumbUrl;

	public long insertedAt;
}
