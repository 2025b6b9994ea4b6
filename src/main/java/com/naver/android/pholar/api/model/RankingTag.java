/*
 * Single tag name bound from JSON, which SearchMember nests.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingTag implements Serializable {
    @JsonProperty("tagName")
    public String tagName;
}
