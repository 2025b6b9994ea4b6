/*
 * Compact author profile bound from JSON, with one helper that reports whether a talk account came
 * with it.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostProfile implements Serializable {

    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("isFollowing")
    public boolean isFollowing;

    @JsonProperty("isGifDownload")
    public boolean isGifDownload;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("neoIdNo")
    public String neoIdNo;

    @JsonProperty("nickname")
    public String nickname;

    @JsonProperty("profileManageType")
    public ProfileManageType profileManageType;

    @JsonProperty("talkAccount")
    public TalkAccount talkAccount;

    /**
     * Returns true only when talkAccount was set. A missing key and a JSON null both give false,
     * so callers can test this before reading the account's fields.
     */
    public boolean hasTalkTAlk() {
        return talkAccount != null;
    }
}
