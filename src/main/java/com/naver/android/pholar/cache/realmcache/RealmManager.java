/*
 * Keeps the app's Realm caches of search history, tag history and location album addresses behind
 * one Realm instance that the constructor opens. Every write begins a transaction, finds or
 * creates its object, sets the fields and commits, so a change is stored only once the commit has
 * run. The queries and returned results read from this same instance. Search history is kept in
 * order by updateYmdt: inserting or updating an entry stamps it with the current time, the list is
 * read newest first, and the oldest entry is the one that can be trimmed.
 */
package com.naver.android.pholar.cache.realmcache;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.naver.android.pholar.cache.realmcache.locationalbum.LocationAlbumCacheModel;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

/**
 * Reads and writes the app's Realm caches (search history, tag history, location album
 * addresses). Each change runs in its own write transaction, whose commit stores it.
 */
public class RealmManager {
	private static final String TAG = "RealmManager";

	/**
	 * The one Realm instance that every query and transaction in this class goes through.
	 */
	private Realm realm;

	public RealmManager(Context context) {
		realm = Realm.getInstance(context);
	}

	// search history

	public boolean containsSearchHistory(String id) {
		return realm.where(SearchHistoryCacheModel.class).equalTo("id", id).count() > 0;
	}

	/**
	 * Marks the entry as used now, which moves it to the front of selectSearchHistoryList.
	 */
	public void updateSearchHistory(String id) {
		realm.beginTransaction();
		// An id with no entry changes nothing, but the empty transaction is still committed, and
		// no new entry is created.
		SearchHistoryCacheModel model = realm.where(SearchHistoryCacheModel.class).equalTo("id", id).findFirst();
		if (model != null) {
			model.setUpdateYmdt(new Date());
		}
		realm.commitTransaction();
	}

	public int selectSearchHistoryCount() {
		// Realm returns the count as a long; it is narrowed to int here.
		return (int) realm.where(SearchHistoryCacheModel.class).count();
	}

	public void deleteSearchHistoryOldest() {
		realm.beginTransaction();
		// Sorted oldest first, so index 0 is the least recently used entry. On an empty table
		// nothing is removed and the transaction commits with no change.
		RealmResults<SearchHistoryCacheModel> results = realm.where(SearchHistoryCacheModel.class).findAll()
				.sort("updateYmdt", RealmResults.SORT_ORDER_ASCENDING);
		if (!results.isEmpty()) {
			results.get(0).removeFromRealm();
		}
		realm.commitTransaction();
	}

	public void insertSearchHistory(String id, int historyType, String body, long memberNo, String imageUrl,
									long albumNo, int profileManageType, long postNo) {
		realm.beginTransaction();
		// No check for an existing id is made here, so inserting an id that is already stored adds
		// a second entry.
		SearchHistoryCacheModel model = realm.createObject(SearchHistoryCacheModel.class);
		model.setId(id);
		model.setHistoryType(historyType);
		model.setBody(body);
		model.setMemberNo(memberNo);
		model.setImageUrl(imageUrl);
		model.setAlbumNo(albumNo);
		model.setProfileManageType(profileManageType);
		model.setPostNo(postNo);
		model.setUpdateYmdt(new Date());
		realm.commitTransaction();
	}

	public void deleteSearchHistory(String id) {
		realm.beginTransaction();
		// Removes every entry with this id, so duplicates all go together.
		realm.where(SearchHistoryCacheModel.class).equalTo("id", id).findAll().clear();
		realm.commitTransaction();
	}

	public void deleteSearchHistoryAll() {
		realm.beginTransaction();
		realm.where(SearchHistoryCacheModel.class).findAll().clear();
		realm.commitTransaction();
	}

	/**
	 * All entries, most recently used first.
	 */
	public RealmResults<SearchHistoryCacheModel> selectSearchHistoryList() {
		// Newest first. The results come from this instance's Realm.
		return realm.where(SearchHistoryCacheModel.class).findAll()
				.sort("updateYmdt", RealmResults.SORT_ORDER_DESCENDING);
	}

	public void printSearchHistory() {
		for (SearchHistoryCacheModel model : selectSearchHistoryList()) {
			Log.d(TAG, model.toString());
		}
	}

	// tag history

	public boolean containsTagHistory(String id) {
		return realm.where(TagHistoryCacheModel.class).equalTo("id", id).count() > 0;
	}

	public TagHistoryCacheModel selectTagHistory(String id) {
		return realm.where(TagHistoryCacheModel.class).equalTo("id", id).findFirst();
	}

	public void insertTagHistory(String id, String tagHistory) {
		realm.beginTransaction();
		// Like insertSearchHistory, this does not replace an entry with the same id;
		// selectTagHistory and updateTagHistory then act only on the first match.
		TagHistoryCacheModel model = realm.createObject(TagHistoryCacheModel.class);
		model.setId(id);
		model.setTagHistory(tagHistory);
		realm.commitTransaction();
	}

	public void updateTagHistory(String id, String tagHistory) {
		realm.beginTransaction();
		TagHistoryCacheModel model = realm.where(TagHistoryCacheModel.class).equalTo("id", id).findFirst();
		if (model != null) {
			model.setTagHistory(tagHistory);
		}
		realm.commitTransaction();
	}

	public void cleanTagHistory() {
		realm.beginTransaction();
		realm.where(TagHistoryCacheModel.class).findAll().clear();
		realm.commitTransaction();
	}

	// location album addresses, keyed by "latitude,longitude"

	private static String toLatLngString(LatLng location) {
		// Uses Java's default double-to-string, so (37.5, 127.0) becomes "37.5,127.0". Lookups
		// match this text exactly, so a coordinate that differs even in its last digit is a
		// different key.
		return location.latitude + "," + location.longitude;
	}

	public boolean containsLocationAlbumHistory(LatLng location) {
		return realm.where(LocationAlbumCacheModel.class).equalTo("latLngString", toLatLngString(location)).count() > 0;
	}

	public LocationAlbumCacheModel selectLocationAlbumHistory(LatLng location) {
		return realm.where(LocationAlbumCacheModel.class).equalTo("latLngString", toLatLngString(location)).findFirst();
	}

	public void insertLocationAlbumHistory(LatLng location, String displayAddress) {
		realm.beginTransaction();
		LocationAlbumCacheModel model = realm.createObject(LocationAlbumCacheModel.class);
		model.setLatLngString(toLatLngString(location));
		model.setDisplayAddress(displayAddress);
		realm.commitTransaction();
	}
}
