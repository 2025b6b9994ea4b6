package com.nhn.android.neoid.data;

import java.io.Serializable;

/**
 * One request field of a NeoID API call. It is sent as an HTTP header when placedInHeader is true,
 * otherwise as a query parameter. Serializable so it can travel as an Intent extra.
 */
public class NeoIdApiRequestData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;
	private boolean placedInHeader;

	public NeoIdApiRequestData(String key, String value, boolean placedInHeader) {
		this.key = key;
		this.value = value;
		this.placedInHeader = placedInHeader;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isPlacedInHeader() {
		return placedInHeader;
	}
}
