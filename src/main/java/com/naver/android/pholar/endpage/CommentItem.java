/*
 * Holds one comment as read from JSON with the Jackson 1.x annotations, each public field filled
 * from the JSON key named in its annotation.
 */
package com.naver.android.pholar.endpage;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys without a matching field are skipped instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentItem {

    @JsonProperty("objectId")
    public String objectId;
    @JsonProperty("commentNo")
    public long commentNo;
    @JsonProperty("userProfileImage")
    public String userProfileImage;
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("commentType")
    public String commentType;
    @JsonProperty("contents")
    public String contents;
    @JsonProperty("stickerId")
    public String stickerId;
    @JsonProperty("regTimeGmt")
    public String regTimeGmt;
    @JsonProperty("expose")
    public boolean expose;
    @JsonProperty("blind")
    public boolean blind;
    @JsonProperty("deleted")
    public boolean deleted;
    @JsonProperty("profileUserId")
    public String profileUserId;
    @JsonProperty("mine")
    public boolean mine;
    @JsonProperty("sympathyCount")
    public int sympathyCount;
    @JsonProperty("sympathy")
    public boolean sympathy;
    /**
     * Raw Map, so Jackson fills it with whatever structure the mentions value has.
     */
    @JsonProperty("mentions")
    public Map mentions;


    /**
     * Left out of JSON reading and writing; it keeps its default 0 unless code sets it.
     */
    @JsonIgnore
    public long localTimestamp;
}
