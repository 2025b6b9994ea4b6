/*
 * Extends PicDetail with regDate, picVid, body, a Picker and a list of MentionedUser entries, all
 * bound from JSON.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OriginalPicInfo extends PicDetail implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////


    @JsonProperty("regDate")
    public long regDate;
 
    @JsonProperty("picVid")
    public String picVid;
    
    @JsonProperty("body")
    public String body;
    
    @JsonProperty("picker")
    public Picker picker;

    /**
     * Null rather than empty when the JSON has no mentionedUsers key.
     */
    @JsonProperty("mentionedUsers")
    public List<MentionedUser> mentionedUsers;

}
