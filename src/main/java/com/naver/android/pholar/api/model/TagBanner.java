/*
 * Jackson-mapped banner group that pairs a template type string with one Banner and a list of
 * RecommendTag entries; unknown JSON fields are ignored.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagBanner implements Serializable {
    @JsonProperty("templateType")   public String templateType;
    @JsonProperty("banner")         public Banner banner;
    @JsonProperty("tags")           public List<RecommendTag> tags;
}
