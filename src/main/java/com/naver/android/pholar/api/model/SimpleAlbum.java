/*
 * Album summary bound from JSON; Post nests it and SearchAlbum lists it. It holds the cover,
 * number, type, hashtags, intro, owner number and Profile, title and follow state.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleAlbum implements Serializable {
    @JsonProperty("albumCover")
    public AlbumCover albumCover;

    @JsonProperty("albumNo")
    public long albumNo;

    @JsonProperty("albumType")
    public String albumType;

    /**
     * These are plain strings, unlike the Tag objects used by Profile and SearchUser.
     */
    @JsonProperty("hashTag")
    public List<String> hashTag;

    @JsonProperty("intro")
    public String intro;

    @JsonProperty("isFollowing")
    public boolean isFollowing;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("profile")
    public Profile profile;

    @JsonProperty("title")
    public String title;
}
