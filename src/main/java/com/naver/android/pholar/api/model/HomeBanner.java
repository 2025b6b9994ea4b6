/*
 * Groups a list of Banner entries under one positionNo, as read from JSON.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeBanner implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////
	
    @JsonProperty("positionNo")
    public int positionNo;

    /**
     * Null, not empty, when the banners key is missing from the JSON.
     */
    @JsonProperty("banners")
    public List<Banner> banners;
	
}
