package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The member who picked (posted or scrapped) a picture. followingYn is "Y" when the viewer
 * follows them. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Picker implements Serializable {

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("neoIdNo")
    public String neoIdNo;

    @JsonProperty("nickname")
    public String nickname;

    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("followingYn")
    public String followingYn;
}
