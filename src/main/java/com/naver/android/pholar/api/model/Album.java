/*
 * Holds one album as Jackson binds it from JSON: owner profile, title, cover, intro, hashtags, a
 * preview list of posts and several counters. Keys with no matching field are ignored. Missing
 * counters stay 0 and missing lists or objects stay null. isFooter is the only field that never
 * comes from JSON.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Album
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Album implements Serializable {

    /**
     * These are chars, while albumType is a String, so a comparison has to convert one side, for
     * example String.valueOf(TYPE_SCRAP).equals(albumType).
     */
    public static final char TYPE_NORMAL = 'N'; // 일반 앨범(스크랩된 앨범 아님)
    public static final char TYPE_SCRAP = 'S';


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

    @JsonProperty("intro")
    public String intro;

    @JsonProperty("hashTag")
    public List<String> hashTag;

    @JsonProperty("postCount")
    public int postCount;

    @JsonProperty("isAlarm")
    public boolean isAlarm;

    @JsonProperty("postList")
    public List<AlbumPost> postList;

    @JsonProperty("replyObjectId")
    public String replyObjectId;

    @JsonProperty("replyCount")
    public int replyCount;

    @JsonProperty("rowId")
    public long rowId;


    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("followerCount")
    public int followerCount;

    @JsonProperty("likeSumCount")
    public int likeSumCount;

    @JsonProperty("scrapSumCount")
    public int scrapSumCount;


    /**
     * Starts as false, and Jackson leaves that value when the key is missing.
     */
    @JsonProperty("isFollowing")
    public boolean isFollowing = false;

    @JsonProperty("scrapAlbumNo")
    public long scrapAlbumNo;

    /**
     * Jackson's default enum handling matches the JSON text against the constant names, for
     * example "EDITORS_PICK", not against the int codes.
     */
    @JsonProperty("albumManageType")
    public AlbumManageType albumManageType;

    /**
     * Ignored by Jackson, so it is only ever set by client code; it starts false.
     */
    @JsonIgnore
    public boolean isFooter = false;
}
