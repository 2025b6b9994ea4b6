/*
 * Picture summary bound from JSON: image URL, size, colour and file type, plus like count, picker
 * and originalInfo.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SimplePic implements Serializable {
    /**
     * Kept as the raw string from the server; no boolean is derived from it here.
     */
    @JsonProperty("animateYn")
    public String animateYn;

    @JsonProperty("fileType")
    public String fileType;

    @JsonProperty("likeCount")
    public int likeCount;

    @JsonProperty("originalInfo")
    public OriginalInfo originalInfo;

    @JsonProperty("picImageColor")
    public String picImageColor;

    @JsonProperty("picImageHeight")
    public int picImageHeight;

    @JsonProperty("picImageUrl")
    public String picImageUrl;

    @JsonProperty("picImageWidth")
    public int picImageWidth;

    @JsonProperty("picNo")
    public long picNo;

    @JsonProperty("picker")
    public Picker picker;

    /**
     * An int code whose values are not defined in this class.
     */
    @JsonProperty("repholType")
    public int repholType;
}
