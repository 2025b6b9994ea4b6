/*
 * Recommended member profile bound from JSON, covering follower and posting counts, follow, gif
 * and official flags, and identifiers.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendedUserProfile implements Serializable {
    @JsonProperty("followerCount")
    public int followerCount;

    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("introduceDesc")
    public String introduceDesc;

    @JsonProperty("isFollowing")
    public boolean isFollowing;

    @JsonProperty("isGifDownload")
    public boolean isGifDownload;

    @JsonProperty("isOfficial")
    public boolean isOfficial;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("neoIdNo")
    public String neoIdNo;

    @JsonProperty("nickname")
    public String nickname;

    /**
     * The key here is postingCount, unlike postCount in RecommendProfile. The JSON key must match
     * exactly, or the value stays 0.
     */
    @JsonProperty("postingCount")
    public int postingCount;
}
