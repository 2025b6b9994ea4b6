/*
 * Banner form of a recommended tag bound from JSON: badge and background image URLs plus body
 * text, without RecommendTag's colour field.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendTagBanner implements Serializable {
    @JsonProperty("badgeImageUrl")
    public String badgeImageUrl;

    @JsonProperty("bgImageUrl")
    public String bgImageUrl;

    @JsonProperty("body")
    public String body;
}
