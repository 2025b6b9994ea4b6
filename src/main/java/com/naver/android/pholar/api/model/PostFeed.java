/*
 * Feed-entry form of a post, bound from JSON with the same Jackson setup as Post. Instead of a
 * nested album it has flat album fields: number, title, cover URL and a following flag. It adds
 * counts such as attachmentCount and viewCount. RecommendPost and ScrapFeed nest it.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostFeed implements Serializable {
    /**
     * These constants are static, so Jackson neither reads nor writes them. They are plain
     * strings, and nothing in this class binds them to postType.
     */
    public static final String POST_TYPE_RECOMMEND = "RECOMMEND";

    public static final String POST_TYPE_SHARE = "SHARE";

    @JsonProperty("albumCoverImageUrl")
    public String albumCoverImageUrl;

    @JsonProperty("albumFollowing")
    public boolean albumFollowing;

    @JsonProperty("albumNo")
    public long albumNo;

    @JsonProperty("albumTitle")
    public String albumTitle;

    @JsonProperty("attachmentCount")
    public int attachmentCount;

    @JsonProperty("attachments")
    public List<Attachment> attachments;

    @JsonProperty("body")
    public String body;

    @JsonProperty("hasAlbum")
    public boolean hasAlbum;

    @JsonProperty("isLike")
    public boolean isLike;

    @JsonProperty("isNew")
    public boolean isNew;

    @JsonProperty("isScrap")
    public boolean isScrap;

    @JsonProperty("likeCount")
    public int likeCount;

    @JsonProperty("location")
    public Location location;

    @JsonProperty("mentionedUsers")
    public List<MentionedUser> mentionedUsers;

    @JsonProperty("modifyDate")
    public long modifyDate;

    @JsonProperty("originalPageInfo")
    public OriginalPageInfo originalPageInfo;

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

    /**
     * It is not bound to JSON and holds a client-side page index that restarts at 0 after each
     * parse.
     */
    @JsonIgnore
    public int viewPagerIndex = 0;

    /**
     * The explicit 0 equals the int default, so a feed without viewCount reads as 0.
     */
    @JsonProperty("viewCount")
    public int viewCount = 0;

    /**
     * This is client-side only, so it is false after every parse.
     */
    @JsonIgnore
    public boolean isExpanded = false;
}
