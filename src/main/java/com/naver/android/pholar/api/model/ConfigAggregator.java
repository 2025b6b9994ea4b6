/*
 * Groups three configuration parts bound from JSON: a DeviceToken, an availability flag for it,
 * and an EtiquetteTimeConfig; missing parts stay null or false.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigAggregator implements Serializable {

    @JsonProperty("deviceToken")
    public DeviceToken deviceToken;

    @JsonProperty("availableDeviceToken")
    public boolean availableDeviceToken;

    @JsonProperty("etiquetteTimeConfig")
    public EtiquetteTimeConfig etiquetteTimeConfig;

}
