/*
 * Holds a title and body pair that Jackson reads from JSON. Both stay null when their keys are
 * absent, and unknown keys are ignored.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Header implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////

    @JsonProperty("title")
    public String title;

    @JsonProperty("body")
    public String body;

}
