/*
 * Pairs a memberNo with a nickname for a user listed in OriginalPicInfo.mentionedUsers, as read
 * from JSON. memberNo is a primitive long and reads as 0 if absent.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MentionedUser implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("nickname")
    public String nickname;
}
