/*
 * Holds one tag entry from JSON with its body, content count, image url and image color.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyTag implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////

	@JsonProperty("body")
	public String body;

	@JsonProperty("contentCount")
	public int contentCount;

	@JsonProperty("imageUrl")	
	public String imageUrl;

	@JsonProperty("imageColor")
	public String imageColor;

    /**
     * Not bound from JSON, so every deserialized MyTag has false here until code sets it.
     */
    @JsonIgnore
    public boolean isFooter = false;

}
