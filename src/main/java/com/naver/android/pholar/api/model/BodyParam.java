package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 활동
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BodyParam implements Serializable {

    //키값 문자열
    @JsonProperty("key")
    public String key;

    //실제 치환될 문자열
    @JsonProperty("string")
    public String string;

    //해당 문자를 클릭했을때의 스키마
    @JsonProperty("schemeUrl")
    public String schemeUrl;
}
