/*
 * Holds one follower entry that Jackson binds from JSON, with unknown keys skipped.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Follower implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////

    @JsonProperty("rowId")
    public long rowId;

    @JsonProperty("memberNo")
    public long memberNo;

    /**
     * The JSON value must be one Jackson can convert to ProfileManageType.
     */
    @JsonProperty("profileManageType")
    public ProfileManageType profileManageType;

    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("nickname")
    public String nickname;

    @JsonProperty("introduceDesc")
    public String introduceDesc;

    /**
     * Both flags are primitive booleans and read as false when their keys are absent.
     */
    @JsonProperty("isAlarm")
    public boolean isAlarm;

    @JsonProperty("isFollowing")
    public boolean isFollowing;

}
