/*
 * One page of recommended album summaries from JSON, with paging fields: hasNextPage, totalCount
 * and feedPosition. Each stays 0 or false if its key is absent.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendAlbum implements Serializable {
    @JsonProperty("albumSummaryList")
    public List<AlbumSummary> albumSummaryList;

    @JsonProperty("feedPosition")
    public int feedPosition;

    @JsonProperty("hasNextPage")
    public boolean hasNextPage;

    @JsonProperty("totalCount")
    public int totalCount;
}
