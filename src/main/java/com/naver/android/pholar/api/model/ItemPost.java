/*
 * Holds one image post inside an Item: its image url, link, file type and a color string exposed
 * through accessors.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.util.DisplayUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemPost implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////

    @JsonProperty("postImgUrl")
    public String postImgUrl;

    @JsonProperty("linkUrl")
    public String linkUrl;

    @JsonProperty("fileType")
    public String fileType;

    /**
     * Starts at #E5E5E5, so a post whose JSON lacks this key still has a color for getColorInt. An
     * explicit JSON null overwrites it.
     */
    @JsonProperty("postImgColor")
    private String postImgColor = "#E5E5E5";

    public void setColor(String color) {
        postImgColor = color;
    }

    public String getColor() {
        return postImgColor;
    }

    public int getColorInt() {
        return DisplayUtil.parseColor(postImgColor);
    }

}
