/*
 * Jackson-mapped, serializable description of one image post: its numbers, image URL, pixel size,
 * representative colour and counters.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.util.DisplayUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class PicDetail implements Serializable {

    // 이미지 포스트 번호
    @JsonProperty("picNo")          public Long picNo;

    // 피드 번호
    @JsonProperty("feedId")         public Long feedId;

    // 이미지 url
    @JsonProperty("picImageUrl")    public String picImageUrl;

    // 이미지 세로 픽셀
    @JsonProperty("picImageHeight") public int picImageHeight;

    // 이미지 가로 픽셀
    @JsonProperty("picImageWidth")  public int picImageWidth;

    /**
     * 대표색 (HEX RGB)
     */
    @JsonProperty("picImageColor")  private String picImageColor;

    /**
     * Counters and string flags filled from the JSON fields of the same names; missing ints stay
     * 0.
     */
    @JsonProperty("likeCount")      public int likeCount;
    @JsonProperty("repicCount")     public int repicCount;
    @JsonProperty("replyCount")     public int replyCount;
    @JsonProperty("animateYn")      public String animateYn;
    @JsonProperty("copyrightYn")    public String copyrightYn;
    @JsonProperty("fileType")       public String fileType;

    public void setColor(String hexColor) {
        picImageColor = hexColor;
    }

    public String getColor() {
        return picImageColor;
    }

    /**
     * Converts the stored hex string with DisplayUtil.parseColor, so a null or malformed colour is
     * handled by that helper.
     */
    public int getColorInt() {
        return DisplayUtil.parseColor(picImageColor);
    }
}
