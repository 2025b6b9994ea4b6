/*
 * Serializable JSON payload carrying a list of Banner objects with one image width and height
 * pair; unknown fields are skipped.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateBanners implements Serializable{
    @JsonProperty("banners")        public List<Banner> banners;
    @JsonProperty("picImageWidth")  public int picImageWidth;
    @JsonProperty("picImageHeight") public int picImageHeight;
}
