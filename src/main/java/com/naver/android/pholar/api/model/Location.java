/*
 * Holds one place read from JSON: its code, name, address, coordinates and type strings.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////
	
	@JsonProperty("code")
	public String code;
	
	@JsonProperty("name")
	public String name;
	
	@JsonProperty("address")
	public String address;
	
	/**
	 * These are primitive doubles, so a missing latitude or longitude reads as 0.0. That cannot be
	 * told apart from a real coordinate of zero.
	 */
	@JsonProperty("latitude")
	public double latitude;
	
	@JsonProperty("longitude")
	public double longitude;
	
	/**
	 * Kept as the raw string, not converted to a boolean.
	 */
	@JsonProperty("domesticYn")
	public String domesticYn;
	
	@JsonProperty("locationType")
	public String locationType;

    @JsonProperty("isNaverMap")
    public boolean isNaverMap;
	
}
