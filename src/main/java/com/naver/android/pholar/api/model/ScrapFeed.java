/*
 * Scrap entry bound from JSON: the original post as a PostFeed, the scrapping member's Profile,
 * the target album's number, title and cover, and the scrap time.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScrapFeed implements Serializable {
    @JsonProperty("albumCoverImageUrl")
    public String albumCoverImageUrl;

    @JsonProperty("originalPost")
    public PostFeed originalPost;

    @JsonProperty("scrapAlbumNo")
    public int scrapAlbumNo;

    @JsonProperty("scrapAlbumTitle")
    public String scrapAlbumTitle;

    @JsonProperty("scrapMemberProfile")
    public Profile scrapMemberProfile;

    @JsonProperty("scrapRegDate")
    public long scrapRegDate;

}
