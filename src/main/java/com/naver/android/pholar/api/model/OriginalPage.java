/*
 * Describes a linked page as read from JSON: its title, body, source, image url, image size and
 * page url. OriginalPageInfo has the same fields plus an unescaped title and body.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Page Info
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OriginalPage implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////
    @JsonProperty("originalPageTitle")
    public String originalPageTitle;

    @JsonProperty("originalPageBody")
    public String originalPageBody;

    @JsonProperty("originalPageSource")
    public String originalPageSource;

    @JsonProperty("originalPageImage")
    public String originalPageImage;

    /**
     * Primitive ints, so a missing width or height reads as 0 rather than null.
     */
    @JsonProperty("originalImageWidth")
    public int originalImageWidth;

    @JsonProperty("originalImageHeight")
    public int originalImageHeight;

    @JsonProperty("originalPageUrl")
    public String originalPageUrl;
}
