/*
 * Realm-persisted record pairing a coordinate string with a display address; Realm stores both
 * private fields, and callers read and write them only through these accessors.
 */
package com.naver.android.pholar.cache.realmcache.locationalbum;

import io.realm.RealmObject;

public class LocationAlbumCacheModel extends RealmObject {
	private String latLngString;
	private String displayAddress;

	public String getLatLngString() {
		return latLngString;
	}

	public void setLatLngString(String latLngString) {
		this.latLngString = latLngString;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}

	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
	}
}
