/*
 * Summarises one album as bound from JSON: its number, owner member number and PostProfile, title,
 * intro, hashtags, cover, post and follower counts, preview posts, follow state and management
 * type. Unknown keys are ignored. Missing values stay at 0, false or null.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumSummary implements Serializable {

    /**
     * 앨범번호
     */
    @JsonProperty("albumNo")
    public long albumNo;

    @JsonProperty("memberNo")
    public long memberNo;

    /**
     * Typed as PostProfile, whereas Album and AlbumFeed use Profile for the same key, so the two
     * cannot be assigned to each other directly.
     */
    @JsonProperty("profile")
    public PostProfile profile;

    @JsonProperty("albumType")
    public String albumType;

    @JsonProperty("title")
    public String title;

    @JsonProperty("intro")
    public String intro;

    @JsonProperty("hashTag")
    public List<String> hashTag;

    @JsonProperty("albumCover")
    public AlbumCover albumCover;

    @JsonProperty("postCount")
    public int postCount;

    @JsonProperty("followerCount")
    public int followerCount;

    @JsonProperty("postList")
    public List<AlbumPost> postList;

    /**
     * Has no initialiser, but a boolean field is false by default, so a missing key still reads as
     * false.
     */
    @JsonProperty("isFollowing")
    public boolean isFollowing;

    /**
     * Jackson maps this by constant name, for example "PHOLARGRAPHER", and leaves null when the
     * key is missing.
     */
    @JsonProperty("albumManageType")
    public AlbumManageType albumManageType;
}
