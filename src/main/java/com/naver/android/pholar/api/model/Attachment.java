/*
 * Describes one media item attached to a post: object id, image URL, caption, pixel size, file
 * type, colour, a pick flag and a vid string, all bound from JSON. One public field, isPlayed, has
 * no JSON annotation. The class also declares Cloneable, which lets Object.clone copy its fields
 * without throwing.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.util.DisplayUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment implements Serializable, Cloneable {

    /**
     * Compare these with fileType using equals, not ==, since fileType is a string read from JSON.
     */
    public static final String FILE_TYPE_PIC = "PIC";
    public static final String FILE_TYPE_GIF = "ANIGIF";
    public static final String FILE_TYPE_CLIP = "CLIP";

    //objectId
    @JsonProperty("objectId")
    public String objectId;

    //이미지 URL
    @JsonProperty("imageUrl")
    public String imageUrl;

    //caption
    @JsonProperty("caption")
    public String caption;

    //width
    @JsonProperty("width")
    public int width;

    //height
    @JsonProperty("height")
    public int height;

    //파일 종류
    @JsonProperty("fileType")
    public String fileType;

    /**
     * Private, so it is reached only through the colour accessors below.
     */
    @JsonProperty("imageColor")
    private String imageColor;

    @JsonProperty("isPickImage")
    public boolean isPickImage;

    @JsonProperty("vid")
    public String vid;

    public boolean isPlayed; // 재생 여부 - 클라이언트 전용


    public void setColor(String color) {
        this.imageColor = color;
    }

    public String getColor() {
        return imageColor;
    }

    /**
     * Hands the raw colour string to DisplayUtil.parseColor each time it is called; nothing is
     * cached.
     */
    public int getColorInt() {
        return DisplayUtil.parseColor(imageColor);
    }
}
