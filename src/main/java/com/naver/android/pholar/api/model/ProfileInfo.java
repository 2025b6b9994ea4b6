/*
 * Member page summary bound from JSON. It wraps the member's Profile with counts, contact fields,
 * block and follow flags, major tags and a penalty. Fields with an initializer keep it when the
 * server omits the key.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileInfo implements Serializable {
    @JsonProperty("albumCount")
    public AlbumCount albumCount;

    @JsonProperty("changeEmail")
    public String changeEmail;

    @JsonProperty("defaultAccountView")
    public String defaultAccountView;

    @JsonProperty("email")
    public String email;

    /**
     * The initial 0 and false values here equal the Java defaults, so an omitted key and an
     * explicit initial value read the same.
     */
    @JsonProperty("followCount")
    public int followCount = 0;

    @JsonProperty("followerCount")
    public int followerCount = 0;

    @JsonProperty("hasNewPost")
    public boolean hasNewPost = false;

    @JsonProperty("isAlarm")
    public boolean isAlarm;

    /**
     * isBlock and isReverseBlock are bound from separate keys, and this class does not derive one
     * from the other.
     */
    @JsonProperty("isBlock")
    public boolean isBlock;

    @JsonProperty("isFollowing")
    public boolean isFollowing;

    @JsonProperty("isReverseBlock")
    public boolean isReverseBlock;

    @JsonProperty("likeCount")
    public int likeCount = 0;

    /**
     * These are plain strings, unlike the Tag objects that Profile.tags holds.
     */
    @JsonProperty("majorTags")
    public List<String> majorTags;

    @JsonProperty("mobile")
    public String mobile;

    @JsonProperty("penalty")
    public Penalty penalty;

    @JsonProperty("profile")
    public Profile profile;

    @JsonProperty("volumeCount")
    public int volumeCount;
}
