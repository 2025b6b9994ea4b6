/*
 * Short post form bound from JSON, listed by Post, RecommendProfile and RecommendedUser. It holds
 * the post, album and member numbers, the major picture, picCount, scrap state, penalty and the
 * author's Profile.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SimplePost implements Serializable {
    @JsonProperty("albumNo")
    public long albumNo;

    @JsonProperty("isScrap")
    public boolean isScrap;

    @JsonProperty("majorPic")
    public Attachment majorPic;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("penalty")
    public Penalty penalty;

    @JsonProperty("picCount")
    public int picCount;

    @JsonProperty("postNo")
    public long postNo;

    @JsonProperty("postType")
    public String postType;

    @JsonProperty("profile")
    public Profile profile;

    @JsonProperty("scrapAlbumNo")
    public long scrapAlbumNo;

}
