package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 활동
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityFormat implements Serializable {

    //스타일
    @JsonProperty("frameType")
    public char frameType;

    //본문 문자열
    @JsonProperty("body")
    public String body;

    //본문에 들어가는 문자열 Param
    @JsonProperty("bodyParams")
    public List<BodyParam> bodyParams;


    //스키마 기본URL
    @JsonProperty("baseSchemeUrl")
    public String baseSchemeUrl;

    //좌측 이미지 URL
    @JsonProperty("leftImageUrl")
    public String leftImageUrl;
    //좌측 이미지의 스키마 URL
    @JsonProperty("leftSchemeUrl")
    public String leftSchemeUrl;

    //우측 이미지 URL
    @JsonProperty("rightImageUrl")
    public String rightImageUrl;

    //우측 이미지의 스키마 URL
    @JsonProperty("rightSchemeUrl")
    public String rightSchemeUrl;

    //우측 중간아이콘 이미지
    @JsonProperty("rightCenterIconImageUrl")
    public String rightCenterIconImageUrl;

    //우측 우상단 아이콘 이미지
    @JsonProperty("rightTopRightIconImageUrl")
    public String rightTopRightIconImageUrl;

    //작은 아이콘 이미지
    @JsonProperty("smallIconImageUrl")
    public String smallIconImageUrl;


    //활동 유저
    @JsonProperty("activityUser")
    public Profile activityUser;
}
