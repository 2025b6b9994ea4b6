/*
 * Carries the same page fields as OriginalPage, read from JSON. It adds unescapedPageTitle and
 * unescapedPageBody alongside the original title and body.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Page Info
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OriginalPageInfo implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////
    @JsonProperty("originalPageTitle")
    public String originalPageTitle;

    /**
     * The unescaped variants are separate JSON keys. Nothing here derives them from the original
     * strings, so either one can be null on its own.
     */
    @JsonProperty("unescapedPageTitle")
    public String unescapedPageTitle;

    @JsonProperty("originalPageBody")
    public String originalPageBody;

    @JsonProperty("unescapedPageBody")
    public String unescapedPageBody;

    @JsonProperty("originalPageSource")
    public String originalPageSource;

    @JsonProperty("originalPageImage")
    public String originalPageImage;

    /**
     * Primitive ints, so absent keys read as 0.
     */
    @JsonProperty("originalImageWidth")
    public int originalImageWidth;

    @JsonProperty("originalImageHeight")
    public int originalImageHeight;

    @JsonProperty("originalPageUrl")
    public String originalPageUrl;
}
