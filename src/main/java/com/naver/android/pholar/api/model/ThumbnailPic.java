/*
 * Minimal image reference parsed from JSON, holding only the picture number, image URL and file
 * type; unrecognised JSON fields are dropped.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThumbnailPic implements Serializable {
    @JsonProperty("picNo")          public Long picNo;
    @JsonProperty("picImageUrl")    public String picImageUrl;
    @JsonProperty("fileType")       public String fileType;
}
