/*
 * Reward record bound from JSON. rewardType holds an int code, and the static constants name the
 * codes 1 through 8.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardInfo implements Serializable {
    /**
     * Static constants are not bound by Jackson; compare rewardType against them. For example, a
     * record with rewardType 4 matches REWARDTYPE_FOLLOWER_COUNT.
     */
    public static final int REWARDTYPE_TAGGALLERY_POPULARUSER = 1; //태그갤러리 인기유저
    public static final int REWARDTYPE_HOTUSER = 2; //핫유저
    public static final int REWARDTYPE_LIKE_COUNT = 3; //발행 좋아요
    public static final int REWARDTYPE_FOLLOWER_COUNT = 4; //팔로워 수
    public static final int REWARDTYPE_POSTING_REPHOL_COUNT = 5; //포스팅 리포할
    public static final int REWARDTYPE_USERTAGALBUM_REPHOL_COUNT = 6; //태그앨범 리포할
    public static final int REWARDTYPE_PROFILE_REPHOL_COUNT = 7; //개인앨범(프로필) 리포할
    public static final int REWARDTYPE_TOTAL_LIKE_COUNT = 8; //토탈 좋아요 횟수

    @JsonProperty("picNo")
    public long picNo;

    @JsonProperty("pickDate")
    public long pickDate;

    @JsonProperty("rewardCount")
    public int rewardCount;

    @JsonProperty("rewardRegDate")
    public long rewardRegDate;

    /**
     * This is a long, unlike the int rewardType, and its values are not defined in this class.
     */
    @JsonProperty("rewardSubType")
    public long rewardSubType;

    @JsonProperty("rewardType")
    public int rewardType;

    @JsonProperty("tagId")
    public int tagId;

    @JsonProperty("tagName")
    public String tagName;
}
