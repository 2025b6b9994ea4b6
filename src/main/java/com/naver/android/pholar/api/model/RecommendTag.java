/*
 * Tag recommendation bound from JSON. Its colour string has a default value and is turned into an
 * int through DisplayUtil.parseColor.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import com.naver.android.pholar.util.DisplayUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendTag implements Serializable {
    @JsonProperty("badgeImageUrl")
    public String badgeImageUrl;

    @JsonProperty("bgImageUrl")
    public String bgImageUrl;

    @JsonProperty("body")
    public String body;

    /**
     * The field is private but still bound, because it carries the annotation. If the JSON omits
     * the key, the default string stays.
     */
    @JsonProperty("picImageColor")
    private String picImageColor = "#5A56EC";

    /**
     * As a public setter, Jackson also accepts a JSON key named color here.
     */
    public void setColor(String color) {
        this.picImageColor = color;
    }

    public String getColor() {
        return this.picImageColor;
    }

    /**
     * Parses on every call with nothing cached, so a later setColor changes the next result.
     */
    public int getColorInt() {
        return DisplayUtil.parseColor(picImageColor);
    }
}
