/*
 * Holds etiquette time settings bound from JSON: user, duId, app id, version and key strings, a
 * useYn string, and start and end times as ints. Unknown keys are ignored.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EtiquetteTimeConfig implements Serializable {

    @JsonProperty("userId")
    public String userId;

    @JsonProperty("duId")
    public String duId;

    @JsonProperty("appId")
    public String appId;

    @JsonProperty("appVersion")
    public String appVersion;

    @JsonProperty("appKey")
    public String appKey;

    /**
     * Kept as the raw JSON string, so it is compared as text.
     */
    @JsonProperty("useYn")
    public String useYn;

    /**
     * Stored as plain ints exactly as received; nothing here checks their range or that startTime
     * comes before endTime.
     */
    @JsonProperty("startTime")
    public int startTime;

    @JsonProperty("endTime")
    public int endTime;
}
