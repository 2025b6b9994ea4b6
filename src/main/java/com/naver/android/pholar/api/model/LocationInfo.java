/*
 * Holds a location summary from JSON: a code, a name, two counts, a background image url and the
 * Tag entries linked to it.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationInfo implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////
	
	@JsonProperty("code")
	public String code;
	
	@JsonProperty("name")
	public String name;
	
	/**
	 * Primitive ints, so both counts read as 0 when their keys are absent.
	 */
	@JsonProperty("clipCount")
	public int clipCount;
	
	@JsonProperty("picCount")
	public int picCount;
	
	@JsonProperty("bgImageUrl")
	public String bgImageUrl;
	
	@JsonProperty("linkedTags")
	public List<Tag> linkedTags;
	
}
