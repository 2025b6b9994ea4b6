/*
 * Holds an author's member number, pen name and profile image URL as bound from JSON, and ignores
 * any other keys.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorVO implements Serializable {

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("penName")
    public String penName;

    @JsonProperty("profileImageUrl")
    public String profileImageUrl;

}
