/*
 * Holds the fields of one push message as read from JSON, under the short key names that the
 * message uses.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NpushMessage implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////

    @JsonProperty("content")
    public String content;

    @JsonProperty("tag")
    public String tag;

    @JsonProperty("pno")
    public String pno;

    @JsonProperty("mno")
    public String mno;

    @JsonProperty("purl")
    public String purl;

    @JsonProperty("nicknm")
    public String nicknm;

    @JsonProperty("rphlTp")
    public String rphlTp;

    @JsonProperty("pmno")
    public String pmno;

    /**
     * Every field is a String, including flag-like and number-like keys such as flwYn and badge.
     * Any parsing into other types happens outside this class.
     */
    @JsonProperty("flwYn")
    public String flwYn;

    @JsonProperty("badge")
    public String badge;

    @JsonProperty("catId")
    public String catId;

    @JsonProperty("sound")
    public String sound;

    /**
     * The single-letter p key maps straight to the field p.
     */
    @JsonProperty("p")
    public String p;

    @JsonProperty("scheme")
    public String scheme;

}
