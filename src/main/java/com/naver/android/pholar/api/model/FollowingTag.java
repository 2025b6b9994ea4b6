/*
 * Holds one followed tag from JSON: the tag text and followingRegDate. The date is a boxed Long,
 * so it stays null when the key is absent instead of reading as 0.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowingTag implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////

    @JsonProperty("followingRegDate")
    public Long followingRegDate;

    @JsonProperty("tag")
    public String tag;

}
