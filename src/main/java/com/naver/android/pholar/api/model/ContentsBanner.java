/*
 * Holds a content banner's name, mobile link, image URL and attached Profile, bound from JSON with
 * unknown keys ignored.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentsBanner implements Serializable {
    @JsonProperty("bannerName")
    public String bannerName;

    @JsonProperty("linkMobileUrl")
    public String linkMobileUrl;

    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("profile")
    public Profile profile;

}
