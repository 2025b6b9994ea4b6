/*
 * One page of recommended profiles from JSON, with the same paging fields as RecommendAlbum. Each
 * list entry is a RecommendProfile.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendMember implements Serializable {
    @JsonProperty("feedPosition")
    public int feedPosition;

    @JsonProperty("hasNextPage")
    public boolean hasNextPage;

    @JsonProperty("recommendProfileList")
    public List<RecommendProfile> recommendProfileList;

    @JsonProperty("totalCount")
    public int totalCount;
}
