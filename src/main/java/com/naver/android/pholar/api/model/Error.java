/*
 * Holds an error code and message bound from JSON; a missing code reads as 0 and a missing message
 * as null.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Error implements Serializable {

    //에러 코드
    @JsonProperty("errorCode")
    public int errorCode;

    //메시지
    @JsonProperty("errorMessage")
    public String errorMessage;
}
