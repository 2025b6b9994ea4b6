/*
 * Recommendation payload bound from JSON that can carry a single PostFeed, a list of them and a
 * ScrapFeed, along with feedPosition and totalCount. Any part absent from the JSON stays null.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendPost implements Serializable {
    @JsonProperty("feedPosition")
    public int feedPosition;

    @JsonProperty("postFeed")
    public PostFeed postFeed;

    @JsonProperty("postList")
    public List<PostFeed> postList;

    @JsonProperty("scrapFeed")
    public ScrapFeed scrapFeed;

    @JsonProperty("totalCount")
    public int totalCount;
}
