/*
 * Recommended member card bound from JSON: name, image, intro, follower and post counts, follow
 * state, management type and a few SimplePost entries.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendProfile implements Serializable {
    @JsonProperty("followerCount")
    public int followerCount;

    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("introduceDesc")
    public String introduceDesc;

    @JsonProperty("isFollowing")
    public boolean isFollowing;

    /**
     * This boolean is bound separately from profileManageType, which has its own OFFICIAL value,
     * and nothing here ties the two together.
     */
    @JsonProperty("isOfficial")
    public boolean isOfficial;

    @JsonProperty("majorPostList")
    public List<SimplePost> majorPostList;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("nickname")
    public String nickname;

    @JsonProperty("postCount")
    public int postCount;

    @JsonProperty("profileManageType")
    public ProfileManageType profileManageType;
}
