/*
 * Holds one album entry in a feed as bound from JSON: owner profile, title, cover, hashtags, a
 * preview list of AlbumPost items, the registration time and counters. Keys outside these fields
 * are ignored. Missing numbers stay 0 and missing lists or objects stay null, so callers check
 * postList and albumCover before use.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumFeed implements Serializable {

    @JsonProperty("albumNo")
    public long albumNo;

    @JsonProperty("profile")
    public Profile profile;

    @JsonProperty("albumType")
    public String albumType;

    @JsonProperty("title")
    public String title;

    @JsonProperty("albumCover")
    public AlbumCover albumCover;

    @JsonProperty("hashTag")
    public List<String> hashTag;

    @JsonProperty("postCount")
    public int postCount;

    @JsonProperty("postList")
    public List<AlbumPost> postList;

    @JsonProperty("regDate")
    public long regDate;

    /**
     * A plain int taken from the JSON; nothing in this class derives or checks it.
     */
    @JsonProperty("indexNo")
    public int indexNo;
    /**
     * Starts as false, and Jackson keeps that value when the key is absent.
     */
    @JsonProperty("isFollowing")
    public boolean isFollowing = false;
    @JsonProperty("followerCount")
    public int followerCount;

}
