/*
 * Holds one activity entry as Jackson binds it from JSON, with each public field filled from the
 * key named in its @JsonProperty and keys without a matching field skipped because of
 * ignoreUnknown. Absent numeric keys leave 0 and absent strings, lists or objects leave null, so
 * readers check nested values such as pic or originalInfo before use. Being Serializable, a whole
 * instance can be written out, including the two client-side fields at the end.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 활동
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Activity implements Serializable {

    @JsonProperty("activityId")
    public long activityId;

    //활동 프로필
    @JsonProperty("activityUser")
    public Profile activityUser;

    //메시지
    @JsonProperty("message")
    public String message;

    //원본 정보
    @JsonProperty("originalInfo")
    public OriginalInfo originalInfo;

    //이미지 정보
    @JsonProperty("pic")
    public SimplePic pic;

    //활동 종류
    @JsonProperty("activityType")
    public String activityType;
    @JsonProperty("followingMemberNo")
    public long followingMemberNo;
    @JsonProperty("followingNickname")
    public String followingNickname;
    @JsonProperty("previousNickname")
    public String previousNickname;
    @JsonProperty("knownName")
    public String knownName;
    @JsonProperty("changedNickname")
    public String changedNickname;

    @JsonProperty("regDate")
    public long regDate;

    //해시태그
    @JsonProperty("tag")
    public String tag;

    //해시태그 목록
    @JsonProperty("tagList")
    public List<String> tagList;

    //활동 이미지
    @JsonProperty("imageUrl")
    public String imageUrl;


    @JsonProperty("scheme")
    public String scheme;

    @JsonProperty("readYn")
    public String readYn;

    @JsonProperty("provenance")
    public String provenance;

    @JsonIgnore
    public boolean isPenalty = false;
    @JsonIgnore
    public Penalty penalty;

}
