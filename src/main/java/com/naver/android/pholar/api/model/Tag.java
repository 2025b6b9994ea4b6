/*
 * Jackson-mapped, serializable tag record with its picture and like counts, body text and
 * background image URL; unknown JSON fields are skipped.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag implements Serializable {
    @JsonProperty("picCount")   public int picCount;
    @JsonProperty("likeCount")  public int likeCount;
    @JsonProperty("body")       public String body;
    @JsonProperty("bgImageUrl") public String bgImageUrl;
}
