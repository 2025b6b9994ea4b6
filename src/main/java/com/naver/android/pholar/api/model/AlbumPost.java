/*
 * Describes one post shown inside an album, bound from JSON: album and post numbers, post and file
 * type strings, the image URL, the owner's member number, and image size and colour.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.util.DisplayUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * album post info
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumPost implements Serializable {

    //앨범번호
    @JsonProperty("albumNo")
    public long albumNo;

    //게시글번호
    @JsonProperty("postNo")
    public long postNo;

    @JsonProperty("postType")
    public String postType;

    @JsonProperty("postImageUrl")
    public String postImageUrl;

    @JsonProperty("fileType")
    public String fileType;

    @JsonProperty("memberNo")
    public long memberNo;

    /**
     * Width and height arrive as strings, so any size arithmetic must parse them first and deal
     * with null or non-numeric text.
     */
    @JsonProperty("postImageWidth")
    public String postImageWidth;

    @JsonProperty("postImageHeight")
    public String postImageHeight;

    /**
     * Private, so the colour is read through getColor, or through getColorInt for a parsed int.
     */
    @JsonProperty("postImageColor")
    private String postImageColor;

    public void setColor(String color) {
        this.postImageColor = color;
    }

    public String getColor() {
        return postImageColor;
    }

    /**
     * Converts the raw string with DisplayUtil.parseColor on every call; the stored value is not
     * cached or checked here.
     */
    public int getColorInt() {
        return DisplayUtil.parseColor(postImageColor);
    }
}
