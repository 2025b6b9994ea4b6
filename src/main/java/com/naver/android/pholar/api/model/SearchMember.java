/*
 * Member search result bound from JSON, wrapping an AuthorVO, a RankingTag and totalCount. Objects
 * missing from the JSON stay null.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchMember implements Serializable {
    @JsonProperty("authorVO")
    public AuthorVO authorVO;

    @JsonProperty("rankingTag")
    public RankingTag rankingTag;

    @JsonProperty("totalCount")
    public int totalCount;
}
