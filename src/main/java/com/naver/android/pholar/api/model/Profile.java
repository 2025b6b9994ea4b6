/*
 * Full member profile bound from JSON; Post, ProfileInfo, SimpleAlbum, SimplePost and ScrapFeed
 * nest it. Some states come in two forms, such as the followingYn string and the isFollowing
 * boolean. Each form is bound from its own key, and nothing here keeps a pair consistent.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile implements Serializable {
    @JsonProperty("blockYn")
    public String blockYn;

    @JsonProperty("facebookName")
    public String facebookName;

    @JsonProperty("followingYn")
    public String followingYn;

    @JsonProperty("gifDownloadYn")
    public String gifDownloadYn;

    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("introduceDesc")
    public String introduceDesc;

    /**
     * The explicit false matches the boolean default, so the value stays false when the key is
     * absent.
     */
    @JsonProperty("isFollowing")
    public boolean isFollowing = false;

    @JsonProperty("isGifDownload")
    public boolean isGifDownload = false;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("neoIdNo")
    public String neoIdNo;

    @JsonProperty("nickname")
    public String nickname;

    @JsonProperty("personalNo")
    public String personalNo;

    @JsonProperty("profileManageType")
    public ProfileManageType profileManageType;

    @JsonProperty("tags")
    public List<Tag> tags;

    @JsonProperty("talkAccount")
    public TalkAccount talkAccount;

    /**
     * Same check as in PostProfile: true only when talkAccount is non-null after binding.
     */
    public boolean hasTalkTAlk() {
        return talkAccount != null;
    }
}
