package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A sanction on a member or a post (blinded content, blocked member). penaltyCode names the kind,
 * e.g. FORCE_BLIND_CONTENT, TEMPORARY_BLIND_CONTENT, CS_BLOCK_CONTENT, FORCE_BLIND_MEMBER.
 * Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Penalty implements Serializable {

    @JsonProperty("penaltyNo")
    public long penaltyNo;

    @JsonProperty("penaltyCode")
    public String penaltyCode;

    @JsonProperty("penaltyReason")
    public String penaltyReason;

    @JsonProperty("blockReasonDetail")
    public String blockReasonDetail;

    @JsonProperty("message")
    public String message;

    @JsonProperty("messageDetail")
    public String messageDetail;

    @JsonProperty("isCommentPenalty")
    public boolean isCommentPenalty;

    @JsonProperty("createDate")
    public long createDate;
}
