/*
 * Wraps the configAggregator JSON field for Jackson, ignoring any other fields in the response.
 */
package com.naver.android.pholar.api.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigAggregatorHolder {
    @JsonProperty(value = "configAggregator") public ConfigAggregator configAggregator;
}
