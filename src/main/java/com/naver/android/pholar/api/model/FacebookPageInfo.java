/*
 * Holds one page entry that Jackson reads from JSON, with each field bound by the key in its
 * JsonProperty annotation; unknown keys are skipped and do not fail the read.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookPageInfo implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////

    @JsonProperty("category")
    public String category;

    /**
     * A primitive boolean, so a missing isSelected key reads as false.
     */
    @JsonProperty("isSelected")
    public boolean isSelected;

    @JsonProperty("name")
    public String name;

    @JsonProperty("pageId")
    public String pageId;
}
