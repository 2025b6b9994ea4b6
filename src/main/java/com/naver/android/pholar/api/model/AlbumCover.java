/*
 * Describes an album cover image by URL, pixel width and height, and a dominant colour string that
 * is kept private behind getColor and setColor.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.util.DisplayUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * album cover info
 */
public class AlbumCover implements Serializable {

    @JsonProperty("url")
    public String url;

    @JsonProperty("width")
    public int width;

    @JsonProperty("height")
    public int height;

    @JsonProperty("dominantColor")
    private String dominantColor;

    public void setColor(String color) {
        this.dominantColor = color;
    }

    public String getColor() {
        return dominantColor;
    }

    /**
     * Parses the stored string through DisplayUtil.parseColor on every call, so what a null or
     * malformed colour gives depends on that helper.
     */
    public int getColorInt() {
        return DisplayUtil.parseColor(dominantColor);
    }
}
