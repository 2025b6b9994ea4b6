/*
 * Holds one post as the API returns it, bound from JSON by Jackson 1.x through the field
 * annotations and Serializable for Java serialization. It nests other models: a SimpleAlbum, the
 * author's Profile, attachments, like members, mentioned users, a penalty and a list of
 * SimplePost. Most fields map one JSON key each, and two extra fields hold client-side state only.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * ignoreUnknown makes Jackson skip keys this class lacks instead of failing. A key missing from
 * the JSON leaves primitives at 0 or false and object fields at null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Post implements Serializable {
    @JsonProperty("album")
    public SimpleAlbum album;

    @JsonProperty("albumNo")
    public long albumNo;

    @JsonProperty("albumType")
    public String albumType;

    @JsonProperty("attachments")
    public List<Attachment> attachments;

    @JsonProperty("body")
    public String body;

    @JsonProperty("isLike")
    public boolean isLike;

    @JsonProperty("isScrap")
    public boolean isScrap;

    @JsonProperty("likeCount")
    public int likeCount;

    @JsonProperty("likeMembers")
    public List<Profile> likeMembers;

    @JsonProperty("location")
    public Location location;

    /**
     * This single attachment is a separate field from the attachments list, and nothing in this
     * class keeps it in that list.
     */
    @JsonProperty("majorPic")
    public Attachment majorPic;

    @JsonProperty("mentionedUsers")
    public List<MentionedUser> mentionedUsers;

    @JsonProperty("modifyDate")
    public long modifyDate;

    @JsonProperty("originalPageInfo")
    public OriginalPageInfo originalPageInfo;

    @JsonProperty("penalty")
    public Penalty penalty;

    @JsonProperty("picCount")
    public int picCount;

    @JsonProperty("picFileType")
    public String picFileType;

    @JsonProperty("picImageColor")
    public String picImageColor;

    @JsonProperty("picImageHeight")
    public int picImageHeight;

    @JsonProperty("picImageUrl")
    public String picImageUrl;

    @JsonProperty("picImageWidth")
    public int picImageWidth;

    @JsonProperty("postNo")
    public long postNo;

    @JsonProperty("postType")
    public String postType;

    @JsonProperty("profile")
    public Profile profile;

    @JsonProperty("regDate")
    public long regDate;

    @JsonProperty("replyCount")
    public int replyCount;

    @JsonProperty("scrapAlbumNo")
    public long scrapAlbumNo;

    @JsonProperty("scrapCount")
    public int scrapCount;

    @JsonProperty("scrapDate")
    public long scrapDate;

    @JsonProperty("travelEditorBannerList")
    public List<TravelEditor> travelEditorBannerList;

    @JsonProperty("userPostList")
    public List<SimplePost> userPostList;

    /**
     * This is client-side UI state that is never read from or written to JSON, so every freshly
     * parsed Post starts at index 0. It is not transient, so Java serialization does carry it.
     */
    @JsonIgnore
    public int viewPagerIndex = 0;

    /**
     * It is also excluded from JSON, so it is false after each parse.
     */
    @JsonIgnore
    public boolean isExpanded = false;
}
