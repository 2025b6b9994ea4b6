/*
 * Three-field member profile bound from JSON by its field annotations.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unlike the other models here, it lacks ignoreUnknown, so any other key falls to the mapper's
 * setting, which in Jackson throws by default.
 */
public class SimpleProfile implements Serializable {
    @JsonProperty("imageUrl")
    public String imageUrl;

    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("nickname")
    public String nickname;
}
