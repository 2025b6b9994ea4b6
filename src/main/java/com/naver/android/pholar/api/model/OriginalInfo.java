/*
 * Gathers nested JSON objects: an OriginalPageInfo, an OriginalPicInfo, a Profile, a RewardInfo
 * and a Penalty, plus location and tag strings.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OriginalInfo implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////
    @JsonProperty("originalPageInfo")
    public OriginalPageInfo originalPageInfo;

    @JsonProperty("picInfo")
    public OriginalPicInfo picInfo;

    @JsonProperty("locationName")
    public String locationName;

    @JsonProperty("tagName")
    public String tagName;

    @JsonProperty("locationCode")
    public String locationCode;

    @JsonProperty("memberProfile")
    public Profile memberProfile;

    /**
     * The JSON key is rewardInfo with a capital I, while the Java field is rewardinfo. The
     * annotation sets the key, so renaming the field does not change it.
     */
    @JsonProperty("rewardInfo")
    public RewardInfo rewardinfo;

    @JsonProperty("penalty")
    public Penalty penalty;
	
}
