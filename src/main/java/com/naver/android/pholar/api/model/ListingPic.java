/*
 * Extends PicDetail with regDate, modifyDate and a Picker, all bound from JSON. The two dates are
 * primitive longs, so absent keys read as 0.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListingPic extends PicDetail implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////

    @JsonProperty("regDate")
    public long regDate;
 
    @JsonProperty("modifyDate")
    public long modifyDate;

	@JsonProperty("picker")
	public Picker picker;

}
