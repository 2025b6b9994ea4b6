/*
 * User search hit bound from JSON: member number, nickname, intro, image, profileManageType and
 * tags.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchUser implements Serializable {
    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("introduceDesc")
    public String introduceDesc;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("nickname")
    public String nickname;

    /**
     * Read through ProfileManageType.forValue, so unknown codes arrive as NONE instead of failing
     * the parse.
     */
    @JsonProperty("profileManageType")
    public ProfileManageType profileManageType;

    @JsonProperty("tags")
    public List<Tag> tags;
}
