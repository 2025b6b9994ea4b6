/*
 * Describes one banner bound from JSON: id, link, thumbnail URL and pixel size, slot and position
 * numbers, an animate flag string, an edit-group flag, and a colour string reached through
 * accessors.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.util.DisplayUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner implements Serializable {
    @JsonProperty("bannerId")
    public int bannerId;

    @JsonProperty("linkUrl")
    public String linkUrl;

    @JsonProperty("bannerThumbnailUrl")
    public String bannerThumbnailUrl;

    /**
     * The "#E6E6E6" initialiser is kept when the key is absent, but an explicit JSON null replaces
     * it with null, which then reaches parseColor.
     */
    @JsonProperty("picImageColor")
    private String picImageColor = "#E6E6E6";

    @JsonProperty("picImageWidth")
    public int picImageWidth;

    @JsonProperty("picImageHeight")
    public int picImageHeight;

    @JsonProperty("slotNo")
    public int slotNo;

    @JsonProperty("positionNo")
    public int positionNo;

    /**
     * Kept as the raw string from the JSON, so it is tested by string comparison rather than as a
     * boolean.
     */
    @JsonProperty("animateYn")
    public String animateYn;

    @JsonProperty("isEditGroupTop")
    public boolean isEditGroupTop;


    public void setColor(String color) {
        this.picImageColor = color;
    }

    public String getColor() {
        return picImageColor;
    }

    /**
     * Runs DisplayUtil.parseColor on the current string on every call; if setColor was given null,
     * that null is what gets parsed.
     */
    public int getColorInt() {
        return DisplayUtil.parseColor(picImageColor);
    }
}
