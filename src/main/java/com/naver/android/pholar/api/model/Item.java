/*
 * Holds one item read from JSON, with album, member, count and media fields plus a nested list of
 * ItemPost entries. The private picImageColor is reached through setColor, getColor and
 * getColorInt; getColorInt turns the string into an int through DisplayUtil.parseColor.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.util.DisplayUtil;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////

    @JsonProperty("groupOrder")
    public int groupOrder;

    @JsonProperty("albumName")
    public String albumName;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("memberProfileImgUrl")
    public String memberProfileImgUrl;

    @JsonProperty("nickname")
    public String nickname;

    @JsonProperty("itemType")
    public String itemType;

    @JsonProperty("bgImageUrl")
    public String bgImageUrl;

    @JsonProperty("isScrapAlbum")
    public boolean isScrapAlbum;

    @JsonProperty("likeCount")
    public int likeCount;

    @JsonProperty("replyCount")
    public int replyCount;

    @JsonProperty("desc")
    public String desc;

    /**
     * Unlike the int likeCount and replyCount, documentCount is a String and holds whatever text
     * the JSON gives.
     */
    @JsonProperty("documentCount")
    public String documentCount;

    @JsonProperty("posts")
    public List<ItemPost> posts;

    /**
     * Kept as the raw string; no flag conversion happens here.
     */
    @JsonProperty("animateYn")
    public String animateYn;
    
    @JsonProperty("body")
    public String body;
    
    @JsonProperty("fileType")
    public String fileType;
    
    @JsonProperty("linkUrl")
    public String linkUrl;

    @JsonProperty("badgeImageUrl")
    public String badgeImageUrl;

    public void setColor(String color) {
        picImageColor = color;
    }

    public String getColor() {
        return picImageColor;
    }

    public int getColorInt() {
        return DisplayUtil.parseColor(picImageColor);
    }

    /**
     * The annotation lets Jackson bind this private field directly under the picImageColor key. It
     * has no default, so a missing key leaves it null.
     */
    @JsonProperty("picImageColor")
    private String picImageColor;
	
}
