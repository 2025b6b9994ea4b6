/*
 * Holds the device token record bound from JSON: user, device and duid identifiers, app version,
 * device info, app key, device type, app id and a useYn string. All fields are strings, and a
 * missing key leaves null.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceToken implements Serializable {

    @JsonProperty("userId")
    public String userId;

    @JsonProperty("deviceId")
    public String deviceId;

    @JsonProperty("duid")
    public String duid;

    @JsonProperty("appVersion")
    public String appVersion;

    @JsonProperty("deviceInfo")
    public String deviceInfo;

    @JsonProperty("appKey")
    public String appKey;

    @JsonProperty("deviceType")
    public String deviceType;

    @JsonProperty("appId")
    public String appId;

    /**
     * Kept as the raw string from the JSON rather than a boolean, so checks on it compare strings.
     */
    @JsonProperty("useYn")
    public String useYn;
}
