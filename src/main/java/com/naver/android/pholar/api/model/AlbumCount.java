/*
 * Carries album counts bound from JSON: max, plus two counts whose field names copy the upper-case
 * keys NORMAL and SCRAP exactly; any missing key leaves 0.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumCount implements Serializable {

    @JsonProperty("max")
    public int max;

    @JsonProperty("NORMAL")
    public int NORMAL;

    @JsonProperty("SCRAP")
    public int SCRAP;

}
